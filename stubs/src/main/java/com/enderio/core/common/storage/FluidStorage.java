// Stand-in for EnderIO, not its code.
package com.enderio.core.common.storage;

import com.enderio.core.common.storage.layout.FluidStorageLayout;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import java.util.Arrays;
import java.util.List;

/** A machine's tanks, laid out by keys, each with its capacity and filter. */
public class FluidStorage implements ResourceHandler<FluidResource>, ValueIOSerializable {
    private final FluidStorageLayout layout;
    private final FluidStack[] stacks;

    public FluidStorage(FluidStorageLayout layout) {
        this.layout = layout;
        this.stacks = new FluidStack[layout.size()];
        Arrays.fill(stacks, FluidStack.EMPTY);
    }

    public FluidStorageLayout layout() {
        return layout;
    }

    protected void onContentsChanged(int index, FluidStack previousContents) {
    }

    public FluidStack getStack(int index) {
        return stacks[index];
    }

    public FluidStack getStack(SingleResourceSlotKey<FluidResource> key) {
        return stacks[layout.indexOf(key)];
    }

    public void setStack(int index, FluidStack stack) {
        FluidStack previous = stacks[index];
        stacks[index] = stack.isEmpty() ? FluidStack.EMPTY : stack;
        onContentsChanged(index, previous);
    }

    public void setStack(SingleResourceSlotKey<FluidResource> key, FluidStack stack) {
        setStack(layout.indexOf(key), stack);
    }

    @Override
    public int size() {
        return stacks.length;
    }

    @Override
    public FluidResource getResource(int index) {
        return FluidResource.of(stacks[index]);
    }

    @Override
    public long getAmountAsLong(int index) {
        return stacks[index].getAmount();
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return layout.slotConfig(index).getCapacityAsInt(resource);
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return layout.slotConfig(index).isValid(index, resource);
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0 || !isValid(index, resource)) {
            return 0;
        }
        FluidStack current = stacks[index];
        if (!current.isEmpty() && !resource.matches(current)) {
            return 0;
        }
        int moved = (int) Math.max(0, Math.min(amount, getCapacityAsLong(index, resource) - current.getAmount()));
        if (moved > 0) {
            change(index, resource.toStack(current.getAmount() + moved), transaction);
        }
        return moved;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        FluidStack current = stacks[index];
        if (resource.isEmpty() || amount <= 0 || current.isEmpty() || !resource.matches(current)) {
            return 0;
        }
        int moved = Math.min(amount, current.getAmount());
        change(index, current.copyWithAmount(current.getAmount() - moved), transaction);
        return moved;
    }

    private void change(int index, FluidStack next, TransactionContext transaction) {
        FluidStack before = stacks[index];
        transaction.addRollback(() -> setStack(index, before));
        setStack(index, next);
    }

    @Override
    public void serialize(ValueOutput output) {
        output.store("Tanks", FluidStack.CODEC.listOf(), List.of(stacks));
    }

    @Override
    public void deserialize(ValueInput input) {
        input.read("Tanks", FluidStack.CODEC.listOf()).ifPresent(saved -> {
            for (int i = 0; i < stacks.length; i++) {
                stacks[i] = i < saved.size() ? saved.get(i) : FluidStack.EMPTY;
            }
        });
    }

}
