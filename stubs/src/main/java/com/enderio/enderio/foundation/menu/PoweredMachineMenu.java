// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.menu;

import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.foundation.energy.MachineEnergyStorage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

/** A powered machine's menu: its energy and its capacitor slot. */
public abstract class PoweredMachineMenu<T extends PoweredMachineBlockEntity> extends MachineMenu<T> {
    protected PoweredMachineMenu(@Nullable MenuType<?> menuType, int containerId, Inventory inventory, RegistryFriendlyByteBuf buf, BlockEntityType<T> type) {
        super(menuType, containerId, inventory, buf, type);
    }

    protected PoweredMachineMenu(@Nullable MenuType<?> menuType, int containerId, Inventory inventory, T blockEntity) {
        super(menuType, containerId, inventory, blockEntity);
    }

    public MachineEnergyStorage getEnergyStorage() {
        return getBlockEntity().getEnergyStorage();
    }

    public boolean isCapacitorInstalled() {
        return getBlockEntity().isCapacitorInstalled();
    }

    protected void addCapacitorSlot(int x, int y) {
        int index = getBlockEntity().getCapacitorSlotIndex();
        if (index >= 0) {
            addSlot(new MachineSlot(getMachineInventory(), index, x, y));
        }
    }
}
