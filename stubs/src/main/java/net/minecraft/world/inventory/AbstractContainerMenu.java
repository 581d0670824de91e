// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** The slots a player works with in an open screen. */
public abstract class AbstractContainerMenu {
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    @Nullable
    private java.util.function.Consumer<AbstractContainerMenu> synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** Sends what changed on the server to the player's copy of the menu. */
    public void broadcastChanges() {
        // Hands the whole menu to the synchronizer; Minecraft's sends only the slots and data that
        // changed since the last call.
        if (synchronizer != null) {
            synchronizer.accept(this);
        }
    }

    /** Set by the server player that opened this menu, to reach its client's copy. */
    public void setSynchronizer(@Nullable java.util.function.Consumer<AbstractContainerMenu> synchronizer) {
        this.synchronizer = synchronizer;
    }

    /** Copies this server menu's synced data into the client's copy of it. */
    public void copyDataTo(AbstractContainerMenu clientCopy) {
    }

    public void removed(Player player) {
    }

    /** Moves the stack into the slots from start to end (exclusive), filling matching stacks first. */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < endIndex - startIndex && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - n : startIndex + n);
                ItemStack current = slot.getItem();
                if (!current.isEmpty() && ItemStack.isSameItemSameComponents(stack, current)) {
                    int room = slot.getMaxStackSize(current) - current.getCount();
                    int count = Math.min(room, stack.getCount());
                    if (count > 0) {
                        stack.shrink(count);
                        current.grow(count);
                        slot.set(current);
                        moved = true;
                    }
                }
            }
        }
        for (int n = 0; n < endIndex - startIndex && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverseDirection ? endIndex - 1 - n : startIndex + n);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                moved = true;
                break;
            }
        }
        return moved;
    }
}
