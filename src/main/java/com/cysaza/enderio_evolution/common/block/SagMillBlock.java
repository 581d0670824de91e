package com.cysaza.enderio_evolution.common.block;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.block.base.BaseEvolutionMachineBlock;
import com.cysaza.enderio_evolution.common.blockentity.SagMillBlockEntity;
import com.cysaza.enderio_evolution.util.item.SagMillDef;

/**
 * Sag mill block of one tier; the melodic and stellar tiers are two blocks tall.
 */
public class SagMillBlock extends BaseEvolutionMachineBlock<SagMillBlockEntity> {
    /**
     * Kept public so code outside the block can read which tier it is.
     */
    public final SagMillDef tier;

    public SagMillBlock(Properties properties, SagMillDef tier) {
        // The tall flag is true only for the melodic and stellar tiers; the supplier picks this
        // tier's type when it is called.
        super(() -> EnderIOEvolution.SAG_MILL_BLOCK_ENTITIES.get(tier).get(), properties,
                tier == SagMillDef.MELODIC_ALLOY || tier == SagMillDef.STELLAR_ALLOY);
        this.tier = tier;
    }
}
