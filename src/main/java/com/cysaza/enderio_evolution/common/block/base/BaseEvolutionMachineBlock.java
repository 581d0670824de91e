package com.cysaza.enderio_evolution.common.block.base;

import com.enderio.enderio.foundation.block.ProgressMachineBlock;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionDummyBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Machine block of this mod. Tall tiers stand two blocks high: the machine's block entity in the
 * lower half and, in the upper half, the same block marked IS_DUMMY with an
 * EvolutionDummyBlockEntity. Using the upper half opens the machine; breaking either half removes
 * both.
 */
public class BaseEvolutionMachineBlock<T extends MachineBlockEntity> extends ProgressMachineBlock<T> {
    /**
     * False on single blocks and on the lower half of a tall machine; true only on the upper half.
     */
    public static final BooleanProperty IS_DUMMY = BooleanProperty.create("is_dummy");

    public final boolean isTall;

    public BaseEvolutionMachineBlock(Supplier<BlockEntityType<T>> blockEntityType, Properties properties, boolean isTall) {
        super(blockEntityType, properties);
        this.isTall = isTall;
        // The superclass constructor has already added IS_DUMMY through
        // createBlockStateDefinition, so it can be set here. Placed blocks start as machine
        // halves.
        registerDefaultState(defaultBlockState().setValue(IS_DUMMY, false));
    }

    /** A machine block that builds its block entity itself, in createMachineBlockEntity. */
    public BaseEvolutionMachineBlock(Properties properties, boolean isTall) {
        // No type is passed here; blocks built this way supply their block entity through
        // createMachineBlockEntity.
        this(null, properties, isTall);
    }

    /** The machine's block entity for the lower half; by default one of the block's type. */
    @Nullable
    protected BlockEntity createMachineBlockEntity(BlockPos pos, BlockState state) {
        return super.newBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(IS_DUMMY);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The upper half always gets a dummy, never a second machine.
        return state.getValue(IS_DUMMY) ? new EvolutionDummyBlockEntity(pos, state) : createMachineBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (state.getValue(IS_DUMMY)) {
            BlockPos below = pos.below();
            // The lower half's state and position are handed on, so the machine's own handling
            // finds its block entity.
            return super.useWithoutItem(level.getBlockState(below), level, below, player, hitResult);
        }
        return super.useWithoutItem(state, level, pos, player, hitResult);
    }

    /** An item used on the upper half acts on the machine below, as a bucket reaches its tanks. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (state.getValue(IS_DUMMY)) {
            BlockPos below = pos.below();
            return super.useItemOn(stack, level.getBlockState(below), level, below, player, hand, hitResult);
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    /**
     * When one half of a tall machine is gone, the other half goes too, broken with its drop: the
     * lower half drops the machine, the upper half's loot table gives nothing. The machine's own
     * block entity spills its contents as it is removed.
     */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Single-height machines have no other half to remove.
        if (!isTall) {
            return;
        }
        // The upper half looks below and the lower half looks above.
        BlockPos other = state.getValue(IS_DUMMY) ? pos.below() : pos.above();
        BlockState otherState = level.getBlockState(other);
        // The other half is removed only when it is this block and the opposite half. A separate
        // machine of the same block stacked on top, with IS_DUMMY false, is left standing.
        if (otherState.is(this) && otherState.getValue(IS_DUMMY) != state.getValue(IS_DUMMY)) {
            // Removing the other half calls this method for it in turn; that call finds this
            // position already changed and stops.
            level.destroyBlock(other, true);
        }
    }
}
