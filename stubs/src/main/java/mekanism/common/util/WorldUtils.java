// Stand-in for Mekanism, not its code.
package mekanism.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

public final class WorldUtils {
    private WorldUtils() {
    }

    @Nullable
    public static BlockEntity getTileEntity(Level level, BlockPos pos) {
        // No loaded-chunk check here; Mekanism gives null for a position that is not loaded.
        return level.getBlockEntity(pos);
    }

    @Nullable
    public static <T, C> T getCapability(Level level, BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return level.getCapability(capability, pos, context);
    }

    /** Asks with a known state or block entity; a null state is read from the level. */
    @Nullable
    public static <T, C> T getCapability(Level level, BlockCapability<T, C> capability, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, @Nullable C context) {
        return capability.getCapability(level, pos, state != null ? state : level.getBlockState(pos), blockEntity, context);
    }
}
