// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.capacitor;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** A capacitor item that computes its own data and hears when a machine uses it. */
public interface ICapacitorExtension {
    @Nullable
    CapacitorData getCapacitorData(ItemStack stack, HolderLookup.Provider registries);

    void onMachineUsed(ItemStack stack, ServerLevel level);
}
