// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Fluids {
    private Fluids() {
    }

    public static final Fluid EMPTY = register("empty", new Fluid());
    public static final FlowingFluid WATER = register("water", new FlowingFluid());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", WATER.flowing());
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid());
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", LAVA.flowing());

    private static <F extends Fluid> F register(String name, F fluid) {
        BuiltInRegistries.FLUID.register(Identifier.withDefaultNamespace(name), fluid);
        return fluid;
    }
}
