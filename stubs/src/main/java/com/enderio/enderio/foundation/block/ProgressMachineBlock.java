// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.block;

import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import java.util.function.Supplier;

/** A machine block that shows, through its powered state, whether the machine is working. */
public class ProgressMachineBlock<T extends MachineBlockEntity> extends MachineBlock<T> {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public ProgressMachineBlock(Supplier<? extends BlockEntityType<? extends T>> blockEntityType, Properties properties) {
        super(blockEntityType, properties);
        registerDefaultState(defaultBlockState().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(POWERED);
    }
}
