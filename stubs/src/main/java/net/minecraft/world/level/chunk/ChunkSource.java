// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.chunk;

/** Where a level keeps its chunks. */
public abstract class ChunkSource {
}
