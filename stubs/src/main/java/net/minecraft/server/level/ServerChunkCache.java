// Stand-in for the Minecraft host, not its code.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

/** The server level's chunks. The stand-in's level keeps every chunk loaded. */
public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk at the chunk coordinates if it is loaded; it never loads or generates one. */
    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        // This is never null, and gives a new chunk object on each call.
        return new LevelChunk(level, chunkX, chunkZ);
    }
}
