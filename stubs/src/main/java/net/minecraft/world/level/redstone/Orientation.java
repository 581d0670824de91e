// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.redstone;

/** The direction a neighbour update travels in; the stand-in's updates carry none. */
public final class Orientation {
    private Orientation() {
    }
}
