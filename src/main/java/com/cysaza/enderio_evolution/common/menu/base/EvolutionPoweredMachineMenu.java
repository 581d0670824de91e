/*
 * A base container menu for the mod's powered machines. It mirrors the block entity's int sync
 * array into sync slots and lays out player inventory slots. It routes shift-clicks to capacitor,
 * upgrade-card or machine slots. Its own moveItemStackTo lets DeepMachineSlot hold more than an
 * item's normal stack size. It also keeps a local open/closed flag for the upgrade popup.
 */
package com.cysaza.enderio_evolution.common.menu.base;

import com.enderio.core.common.network.menu.IntSyncSlot;
import com.enderio.enderio.foundation.menu.PoweredMachineMenu;
import com.enderio.enderio.init.EIODataComponents;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.common.menu.DeepMachineSlot;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

public abstract class EvolutionPoweredMachineMenu<T extends EvolutionPoweredMachineBlockEntity>
        extends PoweredMachineMenu<T> {

    protected EvolutionPoweredMachineMenu(@Nullable MenuType<?> pMenuType, int pContainerId, Inventory inventory,
            RegistryFriendlyByteBuf buf, BlockEntityType<T> blockEntityType) {
        super(pMenuType, pContainerId, inventory, buf, blockEntityType);
    }

    protected EvolutionPoweredMachineMenu(@Nullable MenuType<?> pMenuType, int pContainerId, Inventory inventory,
            T blockEntity) {
        super(pMenuType, pContainerId, inventory, blockEntity);
    }

    /**
     * Held only on this menu instance and flipped by toggleUpgradePopup; nothing here syncs it
     * between client and server.
     */
    private boolean upgradePopupOpen = false;

    public boolean isUpgradePopupOpen() {
        return upgradePopupOpen;
    }

    public void toggleUpgradePopup() {
        upgradePopupOpen = !upgradePopupOpen;
    }

    /** One int sync slot per entry of the block entity's sync array, in index order. */
    protected void setupCommonSyncSlots() {
        // The lambdas capture this array reference, so synced values are read from and written
        // into the block entity's own array, not a snapshot.
        int[] syncArray = getBlockEntity().syncArray;
        for (int i = 0; i < syncArray.length; i++) {
            // The lambdas need an effectively final copy of the loop index, because i itself
            // changes.
            final int idx = i;
            addSyncSlot(IntSyncSlot.simple(() -> syncArray[idx], v -> syncArray[idx] = v));
        }
    }

    protected void addStandardCapacitorSlot(int x, int y) {
        addCapacitorSlot(x, y);
    }

    /**
     * Shift-click for machines whose slots come first: a machine slot goes to the player slots
     * from playerStart on; a player stack goes to the capacitor slot if it is a capacitor, to the
     * batch or stack slot if it is an upgrade card of that type, else into the machine slots
     * machineStart..machineEnd. At most one vanilla stack moves per click.
     */
    protected ItemStack routedQuickMove(Player player, int index, int playerStart, int capSlot, int batchSlot, int stackSlot, int machineStart, int machineEnd) {
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        // Caps the amount tried per call at the smaller of the slot's count, 64 and the item's
        // default max stack. For example, a deep slot with 200 cobblestone tries 64, and 40 ender
        // pearls (default 16) try 16.
        ItemStack stackToMove = slot.getItem().copyWithCount(Math.min(slot.getItem().getCount(), Math.min(64, slot.getItem().getItem().getDefaultMaxStackSize())));
        // Taken before moving, because moveItemStackTo shrinks stackToMove in place.
        ItemStack returnStack = stackToMove.copy();
        int originalCount = stackToMove.getCount();
        // Indices below playerStart are machine slots; they fill the player slots from the end
        // backwards.
        if (index < playerStart) {
            this.moveItemStackTo(stackToMove, playerStart, this.slots.size(), true);
        } else if (stackToMove.has(EIODataComponents.CAPACITOR_DATA) && capSlot >= 0) {
            this.moveItemStackTo(stackToMove, capSlot, capSlot + 1, false);
        } else if (stackToMove.getItem() instanceof MachineUpgradeItem up) {
            // BATCH cards go to batchSlot and every other card type goes to stackSlot. If the
            // chosen slot is negative, nothing moves and EMPTY is returned.
            int target = up.getUpgradeDef().type == MachineUpgradeDef.UpgradeType.BATCH ? batchSlot : stackSlot;
            if (target >= 0) {
                this.moveItemStackTo(stackToMove, target, target + 1, false);
            }
        } else {
            this.moveItemStackTo(stackToMove, machineStart, machineEnd + 1, false);
        }
        // The count actually placed is the shortfall left in stackToMove; when it is zero, the
        // source slot is left untouched.
        int moved = originalCount - stackToMove.getCount();
        if (moved <= 0) {
            return ItemStack.EMPTY;
        }
        // Takes only what was placed from the source, for example 200 - 64 leaves 136. A count of
        // zero becomes EMPTY so the slot reads as free.
        ItemStack remaining = slot.getItem().copyWithCount(slot.getItem().getCount() - moved);
        slot.set(remaining.isEmpty() ? ItemStack.EMPTY : remaining);
        slot.onTake(player, stackToMove);
        // The copy made before the move, holding the amount tried, not necessarily the amount
        // placed.
        return returnStack;
    }

    /**
     * 添加玩家物品栏的标准槽位（背包3行 + 工具栏1行）
     * 
     * @param playerInventory 玩家物品栏
     * @param startX           起始X坐标
     * @param startY           起始Y坐标
     */
    protected void addEvolutionPlayerInventorySlots(Inventory playerInventory, int startX, int startY) {
        // 添加玩家物品栏的3行背包槽位
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Slots are 18 pixels apart both across and down.
                int x = startX + col * 18;
                int y = startY + row * 18;
                // Backpack slots use inventory indices 9 to 35; for example, row 1, column 2 maps
                // to 20. The hotbar below uses 0 to 8.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, x, y));
            }
        }
        // 添加玩家物品栏的工具栏槽位
        int hotbarY = startY + 58;
        for (int col = 0; col < 9; ++col) {
            int x = startX + col * 18;
            this.addSlot(new Slot(playerInventory, col, x, hotbarY));
        }
    }

    /**
     * 略微修改的 moveItemStackTo
     * <p>
     * DeepMachineSlot 不受物品自身最大堆叠数量的限制，只受槽位上限限制
     */
    @SuppressWarnings("all")
    protected boolean moveItemStackTo(ItemStack pStack, int pStartIndex, int pEndIndex, boolean pReverseDirection) {
        // Set to true as soon as any items land in a slot; the caller gets this as its return
        // value.
        boolean flag = false;
        int i = pStartIndex;
        // pEndIndex is exclusive, so a reverse scan starts at pEndIndex - 1.
        if (pReverseDirection) {
            i = pEndIndex - 1;
        }

        // The first pass only tops up slots that already hold the same item with the same
        // components, and only when the item can stack at all.
        if (pStack.isStackable()) {
            while (!pStack.isEmpty() && (pReverseDirection ? i >= pStartIndex : i < pEndIndex)) {
                Slot slot = this.slots.get(i);
                if (slot.hasItem()) {
                    ItemStack itemstack = slot.getItem();
                    if (ItemStack.isSameItemSameComponents(pStack, itemstack) && slot.mayPlace(pStack)) {

                        // The limit is the slot's own maximum, cut to the item's max stack unless
                        // the slot is a DeepMachineSlot. For example, a deep slot allowing 1024
                        // that holds 900 has room for 124, so a 64 stack goes in whole. A normal
                        // slot allowing 99 is cut to 64.
                        int slotLimit = slot.getMaxStackSize(pStack);
                        if (!(slot instanceof DeepMachineSlot)) {
                            slotLimit = Math.min(slotLimit, pStack.getMaxStackSize());
                        }

                        int space = slotLimit - itemstack.getCount();
                        if (space > 0) {
                            int toAdd = Math.min(pStack.getCount(), space);

                            pStack.shrink(toAdd);
                            itemstack.grow(toAdd);

                            // Setting the stack back through the slot lets the slot see the
                            // change.
                            slot.set(itemstack);
                            flag = true;
                        }
                    }
                }
                i += pReverseDirection ? -1 : 1;
            }
        }

        // The second pass fills the first empty slot that accepts the stack, then stops, so at
        // most one empty slot is used per call.
        if (!pStack.isEmpty()) {
            if (pReverseDirection) {
                i = pEndIndex - 1;
            } else {
                i = pStartIndex;
            }

            while (pReverseDirection ? i >= pStartIndex : i < pEndIndex) {
                Slot slot1 = this.slots.get(i);

                if (!slot1.hasItem() && slot1.mayPlace(pStack)) {
                    int slotLimit = slot1.getMaxStackSize(pStack);

                    if (!(slot1 instanceof DeepMachineSlot)) {
                        slotLimit = Math.min(slotLimit, pStack.getMaxStackSize());
                    }

                    int toAdd = Math.min(pStack.getCount(), slotLimit);
                    // split removes toAdd from pStack, so anything left stays with the caller.
                    ItemStack split = pStack.split(toAdd);

                    slot1.set(split);
                    slot1.setChanged();

                    flag = true;
                    break;
                }

                i += pReverseDirection ? -1 : 1;
            }
        }
        return flag;
    }
}
