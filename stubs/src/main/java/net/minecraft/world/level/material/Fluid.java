// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;

/** A kind of fluid. */
public class Fluid {
    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.FLUID.getKey(this));
    }
}
