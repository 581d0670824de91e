// Stand-in for EnderIO, not its code.
package com.enderio.enderio.init;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.common.Tags;

/** EnderIO's fluids. */
public final class EIOFluids {
    private EIOFluids() {
    }

    /** Liquid experience; EnderIO's data puts it in the common experience tag. */
    public static final Fluid XP_JUICE = register("xp_juice");

    private static Fluid register(String name) {
        Fluid fluid = new Fluid();
        BuiltInRegistries.FLUID.register(Identifier.fromNamespaceAndPath("enderio", name), fluid);
        BuiltInRegistries.FLUID.addToTag(Tags.Fluids.EXPERIENCE, BuiltInRegistries.FLUID.wrapAsHolder(fluid).key());
        return fluid;
    }
}
