// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.material;

/** A fluid that spreads: its source kind and its flowing kind, which are the same fluid. */
public class FlowingFluid extends Fluid {
    private final FlowingFluid source;
    private FlowingFluid flowing;

    /** The source kind of a fluid; flowing() makes its flowing kind. */
    public FlowingFluid() {
        this.source = this;
    }

    private FlowingFluid(FlowingFluid source) {
        this.source = source;
        source.flowing = this;
    }

    FlowingFluid flowing() {
        return new FlowingFluid(this);
    }

    public Fluid getSource() {
        return source;
    }

    public Fluid getFlowing() {
        return source.flowing;
    }

    @Override
    public boolean isSame(Fluid other) {
        return other instanceof FlowingFluid fluid && fluid.source == source;
    }
}
