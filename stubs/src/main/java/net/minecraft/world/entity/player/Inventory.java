// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (the first 9 are the hotbar) and the off hand at 40. */
public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;

    public final Player player;
    private final ItemStack[] items;
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        this.items = new ItemStack[41];
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    private Inventory(Player player, ItemStack[] items) {
        this.player = player;
        this.items = items;
    }

    /** Another player's view of the same slots, as the integrated client's player has of its server player. */
    public Inventory viewFor(Player other) {
        return new Inventory(other, items);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    /** Puts the stack into matching stacks, then empty main slots; what is left stays in the stack. */
    public boolean add(ItemStack stack) {
        // Tops up main slots in index order only; Minecraft's tries the selected slot and the off
        // hand first.
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack slot = items[i];
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                if (moved > 0) {
                    slot.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                items[i] = stack.split(stack.getMaxStackSize());
            }
        }
        return stack.isEmpty();
    }

    /** Counts the items of a kind across all slots. */
    public int countItem(net.minecraft.world.item.Item item) {
        int count = 0;
        for (ItemStack stack : items) {
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }
}
