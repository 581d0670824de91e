// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.resource.Resource;

/** A fluid, without an amount. */
public record FluidResource(Fluid fluid) implements Resource {
    public static final FluidResource EMPTY = new FluidResource(Fluids.EMPTY);

    public static FluidResource of(FluidStack stack) {
        return stack.isEmpty() ? EMPTY : new FluidResource(stack.getFluid());
    }

    public static FluidResource of(Fluid fluid) {
        return fluid == Fluids.EMPTY ? EMPTY : new FluidResource(fluid);
    }

    public Fluid getFluid() {
        return fluid;
    }

    @Override
    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public FluidStack toStack(int amount) {
        return isEmpty() ? FluidStack.EMPTY : new FluidStack(fluid, amount);
    }

    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty() && BuiltInRegistries.FLUID.isInTag(tag, BuiltInRegistries.FLUID.wrapAsHolder(fluid).key());
    }

    /**
     * Compares only the fluid, because this stub keeps no data components; NeoForge's
     * FluidResource also carries components and matches on them.
     */
    public boolean matches(FluidStack stack) {
        return stack.getFluid() == fluid;
    }
}
