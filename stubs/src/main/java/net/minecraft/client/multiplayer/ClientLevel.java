// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The client's level; in the integrated client it is a view of the server level's blocks. */
public class ClientLevel extends Level {
    public ClientLevel(ServerLevel server) {
        super(true, server.registryAccess(), server.fuelValues(), RandomSource.create(0L), server.sharedStates(), server.sharedBlockEntities(), server.getAllEntities());
    }

    /**
     * The blocks around a position show their effects, as the client has them do each tick around
     * the player: the game picks random positions within 32 blocks; here every block in that range
     * gets its animateTick once a tick.
     */
    public void animateTick(int centerX, int centerY, int centerZ) {
        for (Map.Entry<BlockPos, BlockState> entry : List.copyOf(states.entrySet())) {
            BlockPos pos = entry.getKey();
            if (Math.abs(pos.getX() - centerX) <= 32 && Math.abs(pos.getY() - centerY) <= 32 && Math.abs(pos.getZ() - centerZ) <= 32) {
                entry.getValue().getBlock().animateTick(entry.getValue(), this, pos, getRandom());
            }
        }
    }

    /** One client tick: every block entity runs the client ticker its block gives, if any. */
    public void tick() {
        for (BlockEntity blockEntity : blockEntityList()) {
            if (!blockEntity.isRemoved()) {
                ServerLevel.tickWith(this, blockEntity);
            }
        }
    }
}
