// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.fluids;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jetbrains.annotations.Nullable;

public final class FluidUtil {
    private FluidUtil() {
    }

    /** Fills or empties the held fluid container against the handler; true if anything moved. */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, @Nullable ResourceHandler<FluidResource> handler) {
        throw new UnsupportedOperationException("FluidUtil.interactWithFluidHandler");
    }
}
