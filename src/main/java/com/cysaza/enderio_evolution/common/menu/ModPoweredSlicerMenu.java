/*
 * Builds the powered slicer's container, with one constructor for the server holding the block
 * entity and one for the client reading network data. Both run addSlots and then
 * setupCommonSyncSlots, so slot order matches on each side. The order is six inputs, axe, shears,
 * output, batch and stack upgrades, capacitor, then the player inventory. The shift-click routing
 * depends on that order.
 */
package com.cysaza.enderio_evolution.common.menu;

import com.enderio.enderio.foundation.menu.MachineSlot;
import com.cysaza.enderio_evolution.common.blockentity.ModPoweredSlicerBlockEntity;
import com.cysaza.enderio_evolution.common.menu.base.EvolutionPoweredMachineMenu;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ModPoweredSlicerMenu extends EvolutionPoweredMachineMenu<ModPoweredSlicerBlockEntity> {

    private final Player player;

    // Server-side constructor
    public ModPoweredSlicerMenu(int containerId, Inventory inventory, ModPoweredSlicerBlockEntity blockEntity) {
        super(ModMachines.POWERED_SLICER_MENU.get(), containerId, inventory, blockEntity);
        // Must be set before addSlots, which reads player for the level and the inventory.
        this.player = inventory.player;

        addSlots();
        setupCommonSyncSlots();
    }

    // Client-side constructor (from network data)
    public ModPoweredSlicerMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // The block entity type lets the base resolve the slicer from the buffer data.
        super(ModMachines.POWERED_SLICER_MENU.get(), containerId, playerInv, buf, ModMachines.POWERED_SLICER_B_E.get());
        this.player = playerInv.player;

        addSlots();
        setupCommonSyncSlots();
    }

    private void addSlots() {
        // --- Slicer slots ---

        // Add 6 Input Slots (Grid 3x2)
        for (int i = 0; i < 6; i++) {
            // Three columns 18 pixels apart, so for i = 4 the column is 4 % 3 = 1 and x is 38 + 18
            // = 56.
            int x = 38 + (i % 3) * 18;
            // Inputs 0 to 2 form the top row and 3 to 5 the row 18 pixels below.
            int y = (i < 3) ? 52 : 70;

            addSlot(new DeepMachineSlot(
                    getMachineInventory(),
                    ModPoweredSlicerBlockEntity.INPUTS.get(i).index(getMachineInventory()),
                    x, y,
                    getBlockEntity()::getExtraStackLimit
            ));
        }

        // Add Tool Slots
        addSlot(new MachineSlot(getMachineInventory(), ModPoweredSlicerBlockEntity.AXE.index(getMachineInventory()), 48, 28));
        addSlot(new MachineSlot(getMachineInventory(), ModPoweredSlicerBlockEntity.SHEARS.index(getMachineInventory()), 66, 28));

        // Add Output Slot
        addSlot(new DeepMachineSlot(
                getMachineInventory(),
                ModPoweredSlicerBlockEntity.OUTPUT.index(getMachineInventory()),
                128, 61,
                getBlockEntity()::getExtraStackLimit
        ));

        // Add Upgrade Slots
        int pX = 51;  // popup x
        // A negative y puts the upgrade slots above the panel, with batch at (67, -19) and stack
        // at (93, -19). They are tied to isUpgradePopupOpen.
        int pY = -35;  // popup y
        addSlot(new UpgradeSlot(
                getMachineInventory(),
                getBlockEntity(),
                MachineUpgradeDef.UpgradeType.BATCH,
                9,
                pX + 16,
                pY + 16,
                this::isUpgradePopupOpen,
                player.level().isClientSide()
        ));

        addSlot(new UpgradeSlot(
                getMachineInventory(),
                getBlockEntity(),
                MachineUpgradeDef.UpgradeType.STACK,
                10,
                pX + 42,
                pY + 16,
                this::isUpgradePopupOpen,
                player.level().isClientSide()
        ));

        // Add Capacitor Slot
        addStandardCapacitorSlot(7, 27);

        // Add Player Inventory Slots (using local helper)
        addEvolutionPlayerInventorySlots(player.getInventory(), 8, 126);
    }

    public float getCraftingProgress() {
        // The block entity stores progress scaled by 10,000, so a stored 5000 gives 0.5.
        return (float) getBlockEntity().syncArray[ModPoweredSlicerBlockEntity.SYNC_PROGRESS] / 10_000;
    }

    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(Player player, int index) {
        // IO-Aware quick move.
        // Menu slot layout:
        // [0-5 INPUTS, 6 AXE, 7 SHEARS, 8 OUTPUT, 9 BATCH, 10 STACK, 11 CAPACITOR, 12+ Player Inv]
        return routedQuickMove(player, index, 12, 11, 9, 10, 0, 8);
    }
}
