// Stand-in for the Minecraft host, not its code.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jetbrains.annotations.Nullable;

/** The server's level: it ticks block entities through their blocks' tickers. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, long seed) {
        super(false, server.registryAccess(), server.fuelValues(), seed);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Adds the entity unless one with its UUID is already in the level. */
    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        // Only the entity's own UUID is checked and only it is added. The game checks and adds its
        // passengers too.
        for (Entity present : getAllEntities()) {
            if (present.getUUID().equals(entity.getUUID())) {
                return false;
            }
        }
        return addFreshEntity(entity);
    }

    /** A sound or particle effect sent to the players near the position; recorded in the events. */
    public void levelEvent(int type, BlockPos pos, int data) {
        events.add("level_event " + type + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    public void gameEvent(@Nullable Entity entity, GameEvent event, BlockPos pos) {
        events.add("game_event " + event + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    /** The stand-in's world plays on normal everywhere. */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(Difficulty.NORMAL);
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
