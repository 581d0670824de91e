/*
 * A machine block entity with no machine behaviour of its own. It always reports itself inactive,
 * offers no redstone control, hides the IO overlay and opens no menu. IO configuration is allowed
 * only on faces other than the bottom.
 */
package com.cysaza.enderio_evolution.common.blockentity.base;

import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.cysaza.enderio_evolution.EnderIOEvolution;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 占位用的机器方块实体。
 * <p>
 * 它不具备任何机器逻辑：永不处于激活状态，不支持红石控制，不渲染 IO 配置覆盖层，也不提供界面。
 */
public class EvolutionDummyBlockEntity extends MachineBlockEntity {

    public EvolutionDummyBlockEntity(BlockPos pos, BlockState blockState) {
        // The constructor always binds to the registered dummy type, whatever block it sits in,
        // and passes the final true straight to the machine base constructor.
        super(EnderIOEvolution.DUMMY_BE.get(), pos, blockState, true);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean supportsIOMode(Direction direction, IOMode ioMode) {
        // The mode argument is ignored, so every IO mode is accepted on every face except the
        // bottom.
        return direction != Direction.DOWN;
    }

    @Override
    public boolean supportsRedstoneControl() {
        return false;
    }

    @Override
    public boolean shouldRenderIOConfigOverlay() {
        return false;
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return null;
    }
}
