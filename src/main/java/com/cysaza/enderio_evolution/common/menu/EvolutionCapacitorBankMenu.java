/*
 * Builds the screen container for a capacitor bank, adding only the player inventory grid on top
 * of the powered-machine base. The static factory reads a block position from the network buffer
 * and looks up the block entity in the player's level, using it only when it is a capacitor bank.
 */
package com.cysaza.enderio_evolution.common.menu;

import com.enderio.enderio.foundation.menu.legacy.LegacyPoweredMachineMenu;
import com.cysaza.enderio_evolution.common.blockentity.EvolutionCapacitorBankBlockEntity;
import com.cysaza.enderio_evolution.registry.ModMachines;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public class EvolutionCapacitorBankMenu extends LegacyPoweredMachineMenu<EvolutionCapacitorBankBlockEntity> {

    public EvolutionCapacitorBankMenu(int containerId, @Nullable EvolutionCapacitorBankBlockEntity blockEntity, Inventory inventory) {
        super(ModMachines.CAPACITOR_BANK_MENU.get(), containerId, blockEntity, inventory);
        // The player inventory grid starts at x 8, y 84 in screen pixels.
        addPlayerInventorySlots(8, 84);
    }

    public static EvolutionCapacitorBankMenu factory(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        BlockEntity entity = inventory.player.level().getBlockEntity(buf.readBlockPos());
        if (entity instanceof EvolutionCapacitorBankBlockEntity castBlockEntity) {
            return new EvolutionCapacitorBankMenu(containerId, castBlockEntity, inventory);
        }
        // If the position holds another block entity or none, the menu still opens with a null
        // block entity.
        return new EvolutionCapacitorBankMenu(containerId, null, inventory);

    }
}
