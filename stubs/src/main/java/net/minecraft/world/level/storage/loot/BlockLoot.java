// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.storage.loot;

import net.minecraft.world.level.block.Block;

import java.util.HashSet;
import java.util.Set;

/**
 * The blocks whose loot table drops the block itself. A block with no loot table drops nothing,
 * as in the game; the stand-in's own blocks drop themselves.
 */
public final class BlockLoot {
    public static final Set<Block> DROPS_SELF = new HashSet<>();

    private BlockLoot() {
    }
}
