package com.cysaza.enderio_evolution.handler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Copies and pastes the connection settings of one kind of conduit block with the memory card.
 * A null face means every face.
 */
public interface IConduitHandler {
    /**
     * Whether this handler takes the block; the handlers are asked in the registry's order.
     */
    boolean matches(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity);

    /** The face whose settings a copy takes, from the clicked face and the block's saved data. */
    @Nullable
    Direction findSourceFace(CompoundTag fullData, Direction clickedFace);

    /** The settings to keep on the card, with their "Connections"; empty if there are none. */
    CompoundTag extractConfig(CompoundTag fullData, @Nullable Direction face);

    /** The face a paste writes to. */
    @Nullable
    Direction findTargetFace(Level level, BlockPos pos, Direction clickedFace);

    /** Lays the card's settings over the block's saved data, in place. */
    void mergeConfig(CompoundTag currentData, CompoundTag cardData, @Nullable Direction face);
}
