package com.cysaza.enderio_evolution.common.menu;

import com.enderio.enderio.foundation.fluid.FluidStorageInfo;
import com.enderio.enderio.foundation.fluid.FluidStorageSyncSlot;
import com.cysaza.enderio_evolution.common.blockentity.ModSoulBinderBlockEntity;
import com.cysaza.enderio_evolution.common.menu.base.EvolutionPoweredMachineMenu;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Slot order must match routedQuickMove: machine 0-3, capacitor 4, batch 5, stack 6, then the
 * player inventory.
 */
public class ModSoulBinderMenu extends EvolutionPoweredMachineMenu<ModSoulBinderBlockEntity> {

    // Synced slot to carry the fluid tank contents.
    private final FluidStorageSyncSlot tankSyncSlot;

    private final Player player;

    // Server-side constructor
    public ModSoulBinderMenu(int containerId, Inventory inventory, ModSoulBinderBlockEntity blockEntity) {
        // The fluid sync slot is added last, after the common sync slots. The client constructor
        // must keep the same order so that indices line up.
        super(ModMachines.SOUL_BINDER_MENU.get(), containerId, inventory, blockEntity);
        this.player = inventory.player;

        addSlots();
        setupCommonSyncSlots();

        // Server side: Create a sync slot linked to the BlockEntity's fluid tank.
        // We use readOnly because the client only needs to see the fluid amount and type.
        this.tankSyncSlot = addSyncSlot(FluidStorageSyncSlot.readOnly(blockEntity::getFluidTank));
    }

    // Client-side constructor (from network data)
    public ModSoulBinderMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        super(ModMachines.SOUL_BINDER_MENU.get(), containerId, playerInventory, buf, ModMachines.SOUL_BINDER_B_E.get());
        this.player = playerInventory.player;

        addSlots();
        setupCommonSyncSlots();

        // Client side: Create a "dummy" sync slot. It will be populated by the standard EnderIO dataslot syncing mechanism.
        this.tankSyncSlot = addSyncSlot(FluidStorageSyncSlot.standalone());
    }

    private void addSlots() {
        // --- Machine Slots ---

        // Add Machine Slots (0-3)
        addSlot(new DeepMachineSlot(getMachineInventory(), 0, 38, 34, getBlockEntity()::getExtraStackLimit));
        // All four machine slots share getSafeSlotLimit, so they can hold more than a normal stack
        // limit.
        addSlot(new DeepMachineSlot(getMachineInventory(), 1, 59, 34, getBlockEntity()::getExtraStackLimit));
        addSlot(new DeepMachineSlot(getMachineInventory(), 2, 112, 34, getBlockEntity()::getExtraStackLimit));
        addSlot(new DeepMachineSlot(getMachineInventory(), 3, 134, 34, getBlockEntity()::getExtraStackLimit));

        // Add Capacitor Slot
        addStandardCapacitorSlot(12, 60);

        // Add Upgrade Slots
        int pX = 51;  // popup x
        // Upgrade slots are placed at negative y, inside the popup above the panel, and show only
        // while it is open.
        int pY = -35;  // popup y
        // Machine inventory index 4 holds the batch upgrade and 5 the stack upgrade. Menu indices
        // are 5 and 6 because the capacitor slot was added first.
        addSlot(new UpgradeSlot(
                getMachineInventory(),
                getBlockEntity(),
                MachineUpgradeDef.UpgradeType.BATCH,
                4,
                pX + 16,
                pY + 16,
                this::isUpgradePopupOpen,
                player.level().isClientSide()
        ));

        addSlot(new UpgradeSlot(
                getMachineInventory(),
                getBlockEntity(),
                MachineUpgradeDef.UpgradeType.STACK,
                5,
                pX + 42,
                pY + 16,
                this::isUpgradePopupOpen,
                player.level().isClientSide()
        ));

        // --- Player Inventory Slots ---
        // We need 4 rows of slots: 9 for the hotbar and 27 for the normal inventory
        addEvolutionPlayerInventorySlots(player.getInventory(), 8, 84);
    }

    // Add helper method for the GUI to get progress
    public float getCraftingProgress() {
        // syncArray[3] holds the progress, scaled here to a 0.0 -> 1.0 float.
        return (float) getBlockEntity().syncArray[ModSoulBinderBlockEntity.SYNC_PROGRESS] / 10_000;
    }

    // FLUID INTERACTIONS

    /**
     * Gets the fluid tank, using the synced slot contents.
     * Use this instead of accessing the BlockEntity directly.
     * @return the synced fluid tank.
     */
    public FluidStorageInfo getFluidTank() {
        return tankSyncSlot.get();
    }

    // Calculate exp
    public int getExperience() {
        // syncArray[4] holds the exp level.
        return getBlockEntity().syncArray[ModSoulBinderBlockEntity.SYNC_CLIENT_EXP];
    }

    /**
     * The arguments are the player start (7), capacitor (4), batch (5), stack (6), and the machine
     * range 0-2. The final argument follows the slicer's pattern of naming the last machine slot
     * to route to.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // IO-Aware quick move.
        // Menu slot layout:
        // [0-3 MACHINE SLOTS, 4 CAPACITOR, 5 BATCH, 6 STACK, 7+ Player Inv]
        return routedQuickMove(player, index, 7, 4, 5, 6, 0, 2);
    }
}
