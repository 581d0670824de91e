/*
 * Defines the infinity generator block of one tier, a single-block machine whose block entity type
 * is looked up by that tier.
 */
package com.cysaza.enderio_evolution.common.block;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.block.base.BaseEvolutionMachineBlock;
import com.cysaza.enderio_evolution.common.blockentity.InfinityGeneratorBlockEntity;
import com.cysaza.enderio_evolution.util.item.InfinityGeneratorDef;

/**
 * Infinity generator block of one tier.
 */
public class InfinityGeneratorBlock extends BaseEvolutionMachineBlock<InfinityGeneratorBlockEntity> {
    public InfinityGeneratorBlock(Properties properties, InfinityGeneratorDef tier) {
        // The lambda defers the lookup of this tier's type until it is first needed, and false
        // keeps the machine one block tall.
        super(() -> EnderIOEvolution.INFINITY_GENERATOR_B_E.get(tier).get(), properties, false);
    }
}
