// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.material;

/** The fluid a block holds: none, a source of a fluid, or the fluid flowing. */
public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return type instanceof FlowingFluid fluid && fluid.getSource() == fluid;
    }

    @Override
    public String toString() {
        return "FluidState{" + type + "}";
    }
}
