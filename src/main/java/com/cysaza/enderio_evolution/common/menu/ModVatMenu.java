/*
 * Builds the container menu for a tiered vat. It has two deep input slots, a capacitor slot, two
 * popup upgrade slots and the player inventory, plus synced views of the input and output fluid
 * tanks and of the block entity's syncArray. The server constructor wraps a live block entity. The
 * client constructor finds it by peeking the block position in the open-menu buffer, and that
 * position also picks the tier's menu and block-entity types. Both constructors add the tank sync
 * slots, then the item slots, then the int sync slots, in the same order, so each client entry
 * pairs with its server entry.
 */
package com.cysaza.enderio_evolution.common.menu;

import com.enderio.core.common.network.menu.IntSyncSlot;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.foundation.fluid.FluidStorageInfo;
import com.enderio.enderio.foundation.fluid.FluidStorageSyncSlot;
import com.enderio.enderio.init.EIODataComponents;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.ModVatBlockEntity;
import com.cysaza.enderio_evolution.common.menu.base.EvolutionPoweredMachineMenu;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * ModVatMenu — client/server safe constructors.
 *
 * Machine slots: INPUT 0, INPUT 1, capacitor, BATCH_UPG, STACK_UPG,
 * followed by the player inventory and hotbar.
 */
public class ModVatMenu extends EvolutionPoweredMachineMenu<ModVatBlockEntity> {

    // ── Background size ───────────────────────────────────────────────────
    public static final int BG_WIDTH  = 176;
    public static final int BG_HEIGHT = 208 ;

    // ── Energy bar ────────────────────────────────────────────────────────
    public static final int ENERGY_X = 7;
    public static final int ENERGY_Y = 27;

    // ── RS cell ───────────────────────────────────────────────────────────
    public static final int RS_X = 154;
    public static final int RS_Y = 25;

    // ── IO button ─────────────────────────────────────────────────────────
    public static final int IO_X = 7;
    public static final int IO_Y = 114;

    /**
     * This is the same block entity in both constructors: the server passes it in directly, and
     * the client takes it from the base class after the position in the buffer has been resolved.
     */
    public final ModVatBlockEntity be;
    private final Player player;
    /**
     * Each upgrade slot gets a supplier that reads this flag, so the slot sees the current value
     * on every query rather than a copy taken at construction.
     */
    public boolean isUpgradePopupOpen = false;

    public void toggleUpgradePopup() {
        isUpgradePopupOpen = !isUpgradePopupOpen;
    }


    /**
     * On the server these views compute their value from the block entity; on the client they are
     * standalone holders filled by sync, and getInputTank and getOutputTank read whichever one
     * this side has.
     */
    private final FluidStorageSyncSlot inputTankSlot;
    private final FluidStorageSyncSlot outputTankSlot;

    public FluidStorageInfo getInputTank() { return inputTankSlot.get(); }
    public FluidStorageInfo getOutputTank() { return outputTankSlot.get(); }

    public static final int MOVE_TO_OUTPUT_TANK_BUTTON_ID = 0;
    public static final int DUMP_OUTPUT_TANK_BUTTON_ID = 1;

    // ── Client-safe helper ────────────────────────────────────────────────
    private static ModVatBlockEntity peekBlockEntity(Level level, RegistryFriendlyByteBuf buf) {
        // Saving and restoring the reader index leaves the block position unread, so the base
        // constructor can still read it after this peek; getMenuType and getBlockEntityType each
        // peek once before super runs.
        int ri = buf.readerIndex();
        BlockPos pos = buf.readBlockPos();
        buf.readerIndex(ri);
        return (ModVatBlockEntity) level.getBlockEntity(pos);
    }

    private static MenuType<?> getMenuType(Level level, RegistryFriendlyByteBuf buf) {
        ModVatBlockEntity be = peekBlockEntity(level, buf);
        // Yields null when no block entity is at the position; otherwise the tier stored on the
        // block entity selects the registered menu type for that tier.
        return be != null ? EnderIOEvolution.VAT_MENUS.get(be.tier).get() : null;
    }

    private static BlockEntityType<ModVatBlockEntity> getBlockEntityType(Level level, RegistryFriendlyByteBuf buf) {
        ModVatBlockEntity be = peekBlockEntity(level, buf);
        return be != null ? EnderIOEvolution.VAT_B_E.get(be.tier).get() : null;
    }

    // ── Client constructor (NeoForge network) ─────────────────────────────
    public ModVatMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        super(getMenuType(playerInv.player.level(), buf), containerId, playerInv, buf,
                getBlockEntityType(playerInv.player.level(), buf));
        this.be = this.getBlockEntity();
        this.player = playerInv.player;

        // Standalone slots only hold the last value received, and they are added before the item
        // and int slots to match the server constructor's order.
        this.inputTankSlot = addSyncSlot(FluidStorageSyncSlot.standalone());
        this.outputTankSlot = addSyncSlot(FluidStorageSyncSlot.standalone());

        buildSlots();

        // IntSyncSlot for each entry of the block entity's syncArray
        for (int i = 0; i < be.syncArray.length; i++) {
            final int idx = i;
            // Each lambda captures its own copy of idx, so values the client receives are written
            // straight into the matching entry of the client block entity's array.
            this.addSyncSlot(IntSyncSlot.simple(() -> be.syncArray[idx], v -> be.syncArray[idx] = v));
        }
    }

    // ── Server constructor ────────────────────────────────────────────────
    public ModVatMenu(int containerId, Inventory playerInv, ModVatBlockEntity blockEntity) {
        super(EnderIOEvolution.VAT_MENUS.get(blockEntity.tier).get(), containerId, playerInv, blockEntity);
        this.be = blockEntity;
        this.player = playerInv.player;

        // Capacity grows with the stack upgrade as 8000 times one plus the extra stack limit, so
        // an extra limit of 2 gives 24000; the supplier is re-read when the slot syncs, so an
        // upgrade change shows up without reopening the menu.
        this.inputTankSlot = addSyncSlot(FluidStorageSyncSlot.readOnly(
                () -> new FluidStorageInfo(
                        blockEntity.getFluidStorage().getStack(ModVatBlockEntity.INPUT_TANK),
                        8000 * (1 + blockEntity.getExtraStackLimit()))));

        this.outputTankSlot = addSyncSlot(FluidStorageSyncSlot.readOnly(
                () -> new FluidStorageInfo(
                        blockEntity.getFluidStorage().getStack(ModVatBlockEntity.OUTPUT_TANK),
                        8000 * (1 + blockEntity.getExtraStackLimit()))));

        buildSlots();
        for (int i = 0; i < be.syncArray.length; i++) {
            final int idx = i;
            this.addSyncSlot(IntSyncSlot.simple(() -> be.syncArray[idx], v -> be.syncArray[idx] = v));
        }
    }

    /** Reverse-look up inventory slot index by SingleResourceSlotKey. */
    private int getIdx(SingleResourceSlotKey<ItemResource> key) {
        // Maps a block-entity slot key to its index in the machine inventory layout, so menu slots
        // follow the layout instead of fixed numbers.
        return be.getInventory().layout().indexOf(key);
    }

    // ── Build all slots ───────────────────────────────────────────────────
    private void buildSlots() {
        // 1. INPUT 0 & INPUT 1
        addSlot(new DeepMachineSlot(getMachineInventory(), getIdx(be.INPUT_SLOTS[0]), 56, 33, be::getExtraStackLimit));
        addSlot(new DeepMachineSlot(getMachineInventory(), getIdx(be.INPUT_SLOTS[1]), 105, 33, be::getExtraStackLimit));

        // 2. Capacitor
        addCapacitorSlot( 8, 89);

        // 3. Upgrades
        int pX = 51;
        // A negative Y places the popup above the top edge of the background, which puts the batch
        // slot at (67, -19) and the stack slot at (93, -19).
        int pY = -35;
        addSlot(new UpgradeSlot(getMachineInventory(), getIdx(ModVatBlockEntity.BATCH_UPG), pX + 16, pY + 16,
                () -> isUpgradePopupOpen, player.level().isClientSide()));
        addSlot(new UpgradeSlot(getMachineInventory(), getIdx(ModVatBlockEntity.STACK_UPG), pX + 42, pY + 16,
                () -> isUpgradePopupOpen, player.level().isClientSide()));

        // 4. Player inventory
        int INV_BASE_X = 8;
        int INV_BASE_Y = 126;

        // These slots are added after the five machine slots, so player slots start at index 5,
        // and quickMoveStack depends on that.
        addEvolutionPlayerInventorySlots(player.getInventory(), INV_BASE_X, INV_BASE_Y);
    }

    private int getMachineSlotCount() {
        // Matches the order built above: inputs at 0 and 1, capacitor at 2, batch upgrade at 3 and
        // stack upgrade at 4.
        return 5;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Returning true for the two tank actions marks the click as handled; any other id falls
        // through to the base menu.
        switch (id) {
            case MOVE_TO_OUTPUT_TANK_BUTTON_ID -> {
                be.moveFluidToOutputTank();
                return true;
            }
            case DUMP_OUTPUT_TANK_BUTTON_ID -> {
                be.dumpOutputTank();
                return true;
            }
        }
        return super.clickMenuButton(player, id);
    }

    // ── Custom quickMoveStack ─────────────────────────────────────────────
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack returnStack = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        int machineSlotCount = getMachineSlotCount();
        if (slot == null || !slot.hasItem()) return returnStack;

        boolean isSrcMachine = index < machineSlotCount; // Is the slot being clicked part of the machine or the player's inventory (>= machineSlotCount)

        int srcCurrentCount = slot.getItem().getCount();
        // Caps one move at the item's normal stack size, at most 64, so a deep slot holding 200
        // items gives up 64 per move and keeps the rest.
        int nativeLimit = Math.min(64, slot.getItem().getItem().getDefaultMaxStackSize());
        ItemStack stackToMove = slot.getItem().copyWithCount(Math.min(srcCurrentCount, nativeLimit));
        returnStack = stackToMove.copy();
        int originalCount = stackToMove.getCount();

        if (isSrcMachine) {
            // Going from machine to player, the reverse flag fills player slots starting from the
            // highest index.
            if (!this.moveItemStackTo(stackToMove, machineSlotCount, this.slots.size(), true)) return ItemStack.EMPTY;
        } else {
            boolean isCapacitor = stackToMove.has(EIODataComponents.CAPACITOR_DATA) ||
                    stackToMove.is(ItemTags.create(Identifier.parse("enderio:capacitors")));

            if (stackToMove.getItem() instanceof MachineUpgradeItem upgradeItem) {
                // Upgrade items go only to their matching slot: BATCH to 3 and every other type to
                // 4.
                int targetSlot = (upgradeItem.getUpgradeDef().type == MachineUpgradeDef.UpgradeType.BATCH) ? 3 : 4;
                if (!this.moveItemStackTo(stackToMove, targetSlot, targetSlot + 1, false)) return ItemStack.EMPTY;
            } else if (isCapacitor) {
                // A capacitor tries slot 2 first and falls back to the two input slots when slot 2
                // cannot take it.
                if (!this.moveItemStackTo(stackToMove, 2, 3, false)) {
                    if (!this.moveItemStackTo(stackToMove, 0, 2, false)) return ItemStack.EMPTY;
                }
            } else {
                if (!this.moveItemStackTo(stackToMove, 0, 2, false)) return ItemStack.EMPTY;
            }
        }

        // moveItemStackTo shrinks stackToMove by the amount it placed, so the difference is the
        // real count moved; for example, offering 64 and having 10 left means 54 moved.
        int moved = originalCount - stackToMove.getCount();
        if (moved <= 0) return ItemStack.EMPTY;

        // Only the moved amount is taken from the source slot, which matters for deep slots
        // holding more than one batch.
        slot.remove(moved);
        slot.onTake(player, stackToMove);
        // If the source count is unchanged, nothing left the slot, so an empty result ends the
        // move; otherwise the copy of the batch that was offered is returned.
        if (slot.getItem().getCount() == srcCurrentCount) return ItemStack.EMPTY;

        return returnStack;
    }
}
