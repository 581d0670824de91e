package com.cysaza.enderio_evolution.util.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * Implemented by capacitor items that lose something each time a machine holding them starts a
 * crafting task.
 */
public interface IConsumableCapacitor {
    /**
     * Called when a machine using this capacitor starts a crafting task.
     *
     * @param stack The capacitor item stack.
     * @param level The server level where the machine is.
     */
    void onMachineUsed(ItemStack stack, ServerLevel level);
}
