// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api;

import com.enderio.enderio.api.capacitor.ICapacitorExtension;
import com.enderio.enderio.api.io.ISideConfig;
import com.enderio.enderio.api.soul.SoulHandler;
import com.enderio.enderio.api.soul.binding.SoulBindable;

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

    /** Items that hold a soul, such as soul vials. */
    public static final ItemCapability<SoulHandler, Void> SOUL_HANDLER_ITEM =
            ItemCapability.createVoid(Identifier.fromNamespaceAndPath("enderio", "soul_handler"), SoulHandler.class);

    /** Items a soul can be bound to. */
    public static final ItemCapability<SoulBindable, Void> SOUL_BINDABLE_ITEM =
            ItemCapability.createVoid(Identifier.fromNamespaceAndPath("enderio", "soul_bindable"), SoulBindable.class);
}
