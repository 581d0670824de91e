/*
 * Builds the menu for the simple Stirling generator: one fuel slot, the player inventory and a
 * synced float for burn progress. The server constructor reads progress from the block entity,
 * while the client constructor holds a standalone value filled by sync, and getBurnProgress
 * returns whichever this side has.
 */
package com.cysaza.enderio_evolution.common.menu;

import com.enderio.core.common.network.menu.FloatSyncSlot;
import com.enderio.enderio.foundation.menu.MachineSlot;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.SimpleStirlingGeneratorBlockEntity;
import com.cysaza.enderio_evolution.common.menu.base.EvolutionPoweredMachineMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class SimpleStirlingGeneratorMenu extends EvolutionPoweredMachineMenu<SimpleStirlingGeneratorBlockEntity> {

    private final FloatSyncSlot burnProgressSlot;

    public SimpleStirlingGeneratorMenu(int containerId, Inventory inventory, SimpleStirlingGeneratorBlockEntity blockEntity) {
        super(EnderIOEvolution.SIMPLE_STIRLING_MENU.get(), containerId, inventory, blockEntity);

        // Item slots are added before the float sync slot in both constructors, which keeps the
        // registration order the same on client and server.
        addSlots();
        this.burnProgressSlot = addSyncSlot(FloatSyncSlot.readOnly(blockEntity::getBurnProgress));
    }

    public SimpleStirlingGeneratorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        super(
                EnderIOEvolution.SIMPLE_STIRLING_MENU.get(),
                containerId,
                playerInventory,
                buf,
                EnderIOEvolution.SIMPLE_STIRLING_B_E.get()
        );

        addSlots();
        this.burnProgressSlot = addSyncSlot(FloatSyncSlot.standalone());
    }

    private void addSlots() {
        int fuelIdx = getBlockEntity().getInventory().layout()
                .indexOf(SimpleStirlingGeneratorBlockEntity.FUEL);
        // The fuel slot index comes from the block entity's inventory layout rather than a fixed
        // number.
        addSlot(new MachineSlot(getMachineInventory(), fuelIdx, 80, 53));

        addEvolutionPlayerInventorySlots(getPlayerInventory(), 8, 101);
    }

    public float getBurnProgress() {
        return burnProgressSlot.get();
    }
}
