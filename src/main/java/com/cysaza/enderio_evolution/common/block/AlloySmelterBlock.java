package com.cysaza.enderio_evolution.common.block;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.block.base.BaseEvolutionMachineBlock;
import com.cysaza.enderio_evolution.common.blockentity.ModAlloySmelterBlockEntity;
import com.cysaza.enderio_evolution.util.item.AlloySmelterDef;

/**
 * Alloy smelter block of one tier; the melodic and stellar tiers are two blocks tall.
 */
public class AlloySmelterBlock extends BaseEvolutionMachineBlock<ModAlloySmelterBlockEntity> {
    /**
     * The supplier looks up the tier's block entity type only when it is called, not while the
     * block is being built.
     */
    public AlloySmelterBlock(Properties properties, AlloySmelterDef tier) {
        // The tall flag is true only for the melodic and stellar tiers.
        super(() -> EnderIOEvolution.ALLOY_SMELTER_B_E.get(tier).get(), properties,
                tier == AlloySmelterDef.MELODIC_ALLOY || tier == AlloySmelterDef.STELLAR_ALLOY);
    }
}
