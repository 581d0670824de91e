// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** An amount of a fluid, in millibuckets. */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    /**
     * Any amount decodes here, zero or negative included, while NeoForge's codec accepts only a
     * positive amount.
     */
    public static final Codec<FluidStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter((FluidStack s) -> String.valueOf(BuiltInRegistries.FLUID.getKey(s.getFluid()))),
            Codec.INT.fieldOf("amount").forGetter(FluidStack::getAmount)
    ).apply(instance, (id, amount) -> {
        Fluid fluid = BuiltInRegistries.FLUID.getValue(Identifier.parse(id));
        return fluid == null ? EMPTY : new FluidStack(fluid, amount);
    }));

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        // A call on EMPTY is silently ignored here; NeoForge throws instead.
        if (this != EMPTY) {
            this.amount = amount;
        }
    }

    public void grow(int delta) {
        setAmount(amount + delta);
    }

    public void shrink(int delta) {
        setAmount(amount - delta);
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == Fluids.EMPTY || amount <= 0;
    }

    public boolean is(Fluid other) {
        return getFluid() == other;
    }

    public FluidStack copy() {
        return copyWithAmount(getAmount());
    }

    public FluidStack copyWithAmount(int newAmount) {
        return isEmpty() ? EMPTY : new FluidStack(fluid, newAmount);
    }

    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        // Only the fluids are compared; NeoForge also compares the stacks' data components.
        return a.getFluid() == b.getFluid();
    }

    @Override
    public String toString() {
        return getAmount() + " mB " + getFluid();
    }
}
