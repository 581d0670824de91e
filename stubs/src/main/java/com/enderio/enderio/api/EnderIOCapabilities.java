// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api;

import com.enderio.enderio.api.capacitor.ICapacitorExtension;
import com.enderio.enderio.api.io.ISideConfig;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ItemCapability;

import org.jetbrains.annotations.Nullable;

public final class EnderIOCapabilities {
    private EnderIOCapabilities() {
    }

    public static final BlockCapability<ISideConfig, @Nullable Direction> SIDE_CONFIG =
            BlockCapability.createSided(Identifier.fromNamespaceAndPath("enderio", "side_config"), ISideConfig.class);

    public static final ItemCapability<ICapacitorExtension, Void> CAPACITOR_EXTENSION =
            ItemCapability.createVoid(Identifier.fromNamespaceAndPath("enderio", "capacitor_extension"), ICapacitorExtension.class);
}
