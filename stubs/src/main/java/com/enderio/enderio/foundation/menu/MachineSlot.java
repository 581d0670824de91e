// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.menu;

import com.enderio.core.common.storage.ItemStorage;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** A menu slot over one slot of a machine's storage; the slot's GUI rules and filter apply. */
public class MachineSlot extends Slot {
    private final ItemStorage storage;

    public MachineSlot(ItemStorage storage, int index, int x, int y) {
        super(new StorageContainer(storage), index, x, y);
        this.storage = storage;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        ItemResource resource = ItemResource.of(stack);
        return storage.slotConfig(getContainerSlot()).guiRules().canInsert(resource) && storage.isValid(getContainerSlot(), resource);
    }

    @Override
    public boolean mayPickup(Player player) {
        ItemStack stack = getItem();
        return stack.isEmpty() || storage.slotConfig(getContainerSlot()).guiRules().canExtract(ItemResource.of(stack));
    }

    @Override
    public int getMaxStackSize() {
        return storage.slotConfig(getContainerSlot()).getCapacityAsInt(ItemResource.of(getItem()));
    }

    /** Lets a machine slot be a vanilla container slot. */
    private record StorageContainer(ItemStorage storage) implements Container {
        @Override
        public int getContainerSize() {
            return storage.size();
        }

        @Override
        public ItemStack getItem(int slot) {
            return storage.getStack(slot);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            storage.setStack(slot, stack);
        }
    }
}
