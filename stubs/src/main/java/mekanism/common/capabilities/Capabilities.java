// Stand-in for Mekanism, not its code.
package mekanism.common.capabilities;

import mekanism.api.IConfigCardAccess;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

public final class Capabilities {
    private Capabilities() {
    }

    public static final BlockCapability<IConfigCardAccess, @Nullable Direction> CONFIG_CARD =
            BlockCapability.createSided(Identifier.fromNamespaceAndPath("mekanism", "config_card"), IConfigCardAccess.class);
}
