package com.cysaza.enderio_evolution.common.menu;

import com.enderio.enderio.foundation.fluid.FluidStorageInfo;
import com.enderio.enderio.foundation.fluid.FluidStorageSyncSlot;
import com.enderio.enderio.init.EIODataComponents;
import com.cysaza.enderio_evolution.common.blockentity.ModReinforcedDrainBlockEntity;
import com.cysaza.enderio_evolution.common.menu.base.EvolutionPoweredMachineMenu;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/**
 * The server/client Menu (container) for the reinforced Drain.
 */
public class ModReinforcedDrainMenu extends EvolutionPoweredMachineMenu<ModReinforcedDrainBlockEntity> {
    /**
     * Slot contents differ by side. The server reads the live tank, while the client holds values
     * received through syncing.
     */
    private final FluidStorageSyncSlot fluidSlot;

    // Server-side constructor
    public ModReinforcedDrainMenu(int containerId, Inventory inventory, ModReinforcedDrainBlockEntity blockEntity) {
        super(ModMachines.REINFORCED_DRAIN_MENU.get(), containerId, inventory, blockEntity);

        // Add item slots
        addSlots(inventory);

        // Server side: Create a sync slot linked to the BlockEntity's fluid tank.
        // We use readOnly because the client only needs to see the fluid amount and type.
        this.fluidSlot = addSyncSlot(FluidStorageSyncSlot.readOnly(() -> new FluidStorageInfo(blockEntity.getFluidTank(), (int) blockEntity.getFluidHandler().getCapacityAsLong(0, FluidResource.EMPTY))));

        // Common sync slots are added after the fluid slot here but before it in the soul binder.
        // Each menu's server and client constructors must keep the same order so that sync slots
        // pair up.
        setupCommonSyncSlots();
    }

    // Client-side constructor (from network data)
    public ModReinforcedDrainMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        super(ModMachines.REINFORCED_DRAIN_MENU.get(), containerId, playerInventory, buf, ModMachines.REINFORCED_DRAIN_B_E.get());

        // Add item slots
        addSlots(playerInventory);

        // Client side: Create a "dummy" sync slot. It will be populated by the standard EnderIO dataslot syncing mechanism.
        this.fluidSlot = addSyncSlot(FluidStorageSyncSlot.standalone());

        setupCommonSyncSlots();
    }

    /**
     * Adds slots to this menu.
     * @param playerInventory the inventory of the player, used to add the player inventory slot grid
     */
    private void addSlots(Inventory playerInventory) {
        // --- Machine Slots ---
        // Index 0-2: Capacitor, Batch, Stack
        // Capacitor
        addCapacitorSlot(13, 58);

        // Upgrade slots
        int pX = 51;
        // The negative y places the upgrade slots in the popup above the main panel.
        int pY = -35;
        // This is passed to each upgrade slot so it can act according to which side the menu is
        // on.
        boolean isClient = playerInventory.player.level().isClientSide();

        // Batch
        addSlot(new UpgradeSlot(getMachineInventory(), getBlockEntity(), MachineUpgradeDef.UpgradeType.BATCH, 1, pX + 16, pY + 16, this::isUpgradePopupOpen, isClient));
        // Stack
        addSlot(new UpgradeSlot(getMachineInventory(), getBlockEntity(), MachineUpgradeDef.UpgradeType.STACK, 2, pX + 42, pY + 16, this::isUpgradePopupOpen, isClient));

        // --- Player Inventory Slots ---
        // We need 4 rows of slots: 9 for the hotbar and 27 for the normal inventory
        addEvolutionPlayerInventorySlots(playerInventory, 8, 84);
    }

    // FLUID INTERACTIONS

    /**
     * Gets the fluid tank, using the synced slot contents.
     * Use this instead of accessing the BlockEntity directly.
     * @return the synced fluid tank.
     */
    public FluidStorageInfo getFluidTank() {
        return fluidSlot.get();
    }

    // Shift-Click Logic
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack returnStack = ItemStack.EMPTY;
        // The menu holds capacitor 0, batch 1 and stack 2, so the player inventory starts at index
        // 3.
        Slot slot = this.slots.get(index);

        // The reinforced Drain has:
        // 0: Capacitor, 1: Batch, 2: Stack
        int machineSlotCount = 3;

        if (slot != null && slot.hasItem()) {
            boolean isSrcMachine = index < machineSlotCount;

            // Limit to vanilla container stack size
            int srcCurrentCount = slot.getItem().getCount();
            // The move is capped at one vanilla stack, at most 64. Deep machine or inventory
            // stacks therefore move in chunks, one per shift-click.
            int nativeLimit = Math.min(64, slot.getItem().getItem().getDefaultMaxStackSize());

            // Items are moved from a copy. The source is shrunk only by the amount actually
            // inserted, which keeps extra counts from being lost or duplicated.
            ItemStack stackToMove = slot.getItem().copyWithCount(Math.min(srcCurrentCount, nativeLimit));
            returnStack = stackToMove.copy();

            int originalCount = stackToMove.getCount();
            if (isSrcMachine) {
                // Move Machine -> Player
                if (!this.moveItemStackTo(stackToMove, machineSlotCount, this.slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else {
                // Move Player -> Machine (Smart Routing)
                boolean isCapacitor = stackToMove.has(EIODataComponents.CAPACITOR_DATA) || stackToMove.is(ItemTags.create(Identifier.parse("enderio:capacitors")));

                // Upgrade items go only to the slot matching their type: batch to 1, and
                // everything else to 2.
                if (stackToMove.getItem() instanceof MachineUpgradeItem upgradeItem) {
                    int targetSlot = (upgradeItem.getUpgradeDef().type == MachineUpgradeDef.UpgradeType.BATCH) ? 1 : 2;
                    if (!this.moveItemStackTo(stackToMove, targetSlot, targetSlot + 1, false)) return ItemStack.EMPTY;
                } else if (isCapacitor) {
                    if (!this.moveItemStackTo(stackToMove, 0, 1, false)) return ItemStack.EMPTY;
                } else {
                    // Shift-click is a no-op for items the drain cannot hold.
                    return ItemStack.EMPTY; // Reject other items
                }
            }

            // This count may be less than originalCount when the target slots fill partway.
            int moved = originalCount - stackToMove.getCount();
            if (moved <= 0) return ItemStack.EMPTY;

            slot.getItem().shrink(moved);
            if (slot.getItem().isEmpty()) {
                // An emptied slot is cleared to the EMPTY stack rather than left holding a
                // zero-count stack.
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            slot.onTake(player, stackToMove);
        }
        return returnStack;
    }

    // BUTTONS

    @Override
    public boolean clickMenuButton(Player player, int id) {
        ModReinforcedDrainBlockEntity be = getBlockEntity();
        switch (id) {
            // Button ids 0-3 must match what the screen sends. Any other id falls through to the
            // base menu.
            case 0: be.setReplaceCobble(!be.replaceWithCobble); return true; // Cobble Toggle
            case 1: be.setRangeVisible(!be.isRangeVisible); return true;     // Visualizer
            // Range changes are passed to setRange, which receives the raw value.
            case 2: be.setRange(be.range + 1); return true;                  // Range +
            case 3: be.setRange(be.range - 1); return true;                  // Range -
            default: return super.clickMenuButton(player, id);
        }
    }
}
