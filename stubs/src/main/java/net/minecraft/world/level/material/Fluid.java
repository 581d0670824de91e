// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;

/** A kind of fluid. */
public class Fluid {
    /** Whether the other is this fluid; a still and a flowing kind of one fluid are the same. */
    public boolean isSame(Fluid other) {
        return other == this;
    }

    /** The fluid in a block of this kind of fluid. */
    public FluidState defaultFluidState() {
        // This makes a new state on each call; the game returns one shared default state.
        return new FluidState(this);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.FLUID.getKey(this));
    }
}
