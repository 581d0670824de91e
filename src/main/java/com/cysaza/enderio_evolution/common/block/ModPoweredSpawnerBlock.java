/*
 * Defines the powered spawner block of one tier. Its block entity type is looked up by tier
 * through a lambda. On each neighbor change it passes the normal handling to the machine block
 * first and then asks the spawner entity at its position to update its mind killer state.
 */
package com.cysaza.enderio_evolution.common.block;

import com.cysaza.enderio_evolution.common.block.base.BaseEvolutionMachineBlock;
import com.cysaza.enderio_evolution.common.blockentity.ModPoweredSpawnerBlockEntity;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.SpawnerDef;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;

import org.jetbrains.annotations.Nullable;

/**
 * Powered spawner block of one tier. A block placed or removed next to it (above, for the mind
 * killer) refreshes the spawner's mind killer.
 */
public class ModPoweredSpawnerBlock extends BaseEvolutionMachineBlock<ModPoweredSpawnerBlockEntity> {
    public ModPoweredSpawnerBlock(Properties properties, SpawnerDef tier) {
        // The type is looked up per tier in the spawner map, and false makes this a single-block
        // machine.
        super(() -> ModMachines.SPAWNER_B_E.get(tier).get(), properties, false);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        // The machine block's own neighbor handling runs before the spawner refresh.
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        // The refresh is skipped when no spawner entity is at the position, for example while the
        // block is being removed.
        if (level.getBlockEntity(pos) instanceof ModPoweredSpawnerBlockEntity spawner) {
            spawner.updateMindKiller();
        }
    }
}
