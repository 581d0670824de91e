// Stand-in for the Minecraft host, not its code.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Numbered item slots. */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    default ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        ItemStack taken = stack.split(amount);
        setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
        return taken;
    }

    default int getMaxStackSize() {
        return 99;
    }

    /**
     * Empty here; Minecraft's Container leaves it for implementers to define.
     */
    default void setChanged() {
    }
}
