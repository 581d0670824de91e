// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import java.util.LinkedHashMap;
import java.util.Map;

/** One 16x16 column of a level. */
public class LevelChunk {
    private final Level level;
    private final int x;
    private final int z;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    /** The block entities standing in this column, by position. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        // This returns a fresh copy here; the game returns the chunk's own map.
        Map<BlockPos, BlockEntity> inChunk = new LinkedHashMap<>();
        level.sharedBlockEntities().forEach((pos, blockEntity) -> {
            if (pos.getX() >> 4 == x && pos.getZ() >> 4 == z) {
                inChunk.put(pos, blockEntity);
            }
        });
        return inChunk;
    }
}
