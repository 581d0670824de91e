package com.cysaza.enderio_evolution.common.block;

import com.cysaza.enderio_evolution.common.block.base.BaseEvolutionMachineBlock;
import com.cysaza.enderio_evolution.common.blockentity.ModReinforcedDrainBlockEntity;
import com.cysaza.enderio_evolution.registry.ModMachines;

/**
 * Reinforced drain block, two blocks tall: the drain below and its dummy upper half.
 */
public class ModReinforcedDrainBlock extends BaseEvolutionMachineBlock<ModReinforcedDrainBlockEntity> {
    public ModReinforcedDrainBlock(Properties properties) {
        // Always two blocks tall, with a single block entity type rather than one per tier.
        super(() -> ModMachines.REINFORCED_DRAIN_B_E.get(), properties, true);
    }
}
