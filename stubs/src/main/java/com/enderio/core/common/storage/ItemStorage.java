// Stand-in for EnderIO, not its code.
package com.enderio.core.common.storage;

import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.core.common.storage.layout.SlotConfig;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * A machine's item slots, laid out by keys. The handler methods are the machine's own access:
 * they keep to each slot's filter and capacity, not to the outside or GUI rules.
 */
public class ItemStorage implements ResourceHandler<ItemResource>, ValueIOSerializable {
    private record SavedSlot(int slot, ItemStack stack) {
        static final Codec<SavedSlot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("Slot").forGetter(SavedSlot::slot),
                ItemStack.CODEC.fieldOf("Item").forGetter(SavedSlot::stack)
        ).apply(instance, SavedSlot::new));
    }

    private final ItemStorageLayout layout;
    private final ItemStack[] stacks;
    private final IntConsumer onChanged;

    public ItemStorage(ItemStorageLayout layout, IntConsumer onChanged) {
        this.layout = layout;
        this.stacks = new ItemStack[layout.size()];
        Arrays.fill(stacks, ItemStack.EMPTY);
        this.onChanged = onChanged;
    }

    public ItemStorageLayout layout() {
        return layout;
    }

    @Override
    public int size() {
        return stacks.length;
    }

    /** The live stack in the slot; change it through setStack so the machine hears of it. */
    public ItemStack getStack(int index) {
        return stacks[index];
    }

    public ItemStack getStack(SingleResourceSlotKey<ItemResource> key) {
        int index = layout.indexOf(key);
        return index < 0 ? ItemStack.EMPTY : stacks[index];
    }

    public void setStack(int index, ItemStack stack) {
        stacks[index] = stack.isEmpty() ? ItemStack.EMPTY : stack;
        onChanged.accept(index);
    }

    public void setStack(SingleResourceSlotKey<ItemResource> key, ItemStack stack) {
        int index = layout.indexOf(key);
        if (index >= 0) {
            setStack(index, stack);
        }
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(stacks[index]);
    }

    @Override
    public long getAmountAsLong(int index) {
        return stacks[index].getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        int slotCapacity = layout.slotConfig(index).getCapacityAsInt(resource);
        return resource.isEmpty() ? slotCapacity : Math.min(slotCapacity, resource.getMaxStackSize());
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return layout.slotConfig(index).isValid(index, resource);
    }

    public SlotConfig<ItemResource> slotConfig(int index) {
        return layout.slotConfig(index);
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        return insertUpTo(index, resource, amount, getCapacityAsLong(index, resource), transaction);
    }

    /** Inserts into a slot up to a given limit, for wrappers that let slots hold more. */
    public int insertUpTo(int index, ItemResource resource, int amount, long limit, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0 || !isValid(index, resource)) {
            return 0;
        }
        ItemStack current = stacks[index];
        if (!current.isEmpty() && !resource.matches(current)) {
            return 0;
        }
        int moved = (int) Math.max(0, Math.min(amount, limit - current.getCount()));
        if (moved > 0) {
            change(index, current.isEmpty() ? resource.toStack(moved) : current.copyWithCount(current.getCount() + moved), transaction);
        }
        return moved;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack current = stacks[index];
        if (resource.isEmpty() || amount <= 0 || current.isEmpty() || !resource.matches(current)) {
            return 0;
        }
        int moved = Math.min(amount, current.getCount());
        change(index, current.copyWithCount(current.getCount() - moved), transaction);
        return moved;
    }

    private void change(int index, ItemStack next, TransactionContext transaction) {
        ItemStack before = stacks[index];
        transaction.addRollback(() -> setStack(index, before));
        setStack(index, next);
    }

    @Override
    public void serialize(ValueOutput output) {
        List<SavedSlot> saved = new ArrayList<>();
        for (int i = 0; i < stacks.length; i++) {
            if (!stacks[i].isEmpty()) {
                saved.add(new SavedSlot(i, stacks[i]));
            }
        }
        output.store("Items", SavedSlot.CODEC.listOf(), saved);
    }

    @Override
    public void deserialize(ValueInput input) {
        Arrays.fill(stacks, ItemStack.EMPTY);
        input.read("Items", SavedSlot.CODEC.listOf()).ifPresent(saved -> {
            for (SavedSlot slot : saved) {
                if (slot.slot() >= 0 && slot.slot() < stacks.length) {
                    stacks[slot.slot()] = slot.stack();
                }
            }
        });
    }
}
