// Stand-in for the Minecraft host, not its code.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The server's level: it ticks block entities through their blocks' tickers. */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, long seed) {
        super(false, server.registryAccess(), server.fuelValues(), seed);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** One game tick: the clock moves on and every ticking block entity runs once. */
    public void tick() {
        gameTime++;
        for (BlockEntity blockEntity : blockEntityList()) {
            if (!blockEntity.isRemoved()) {
                tickWith(this, blockEntity);
            }
        }
    }

    /** Runs the ticker the block gives for this block entity, if any. */
    public static <T extends BlockEntity> void tickWith(Level level, T blockEntity) {
        BlockState state = level.getBlockState(blockEntity.getBlockPos());
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            @SuppressWarnings("unchecked")
            BlockEntityTicker<T> ticker = entityBlock.getTicker(level, state, (BlockEntityType<T>) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(level, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }
}
