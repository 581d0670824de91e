package com.cysaza.enderio_evolution.common.block;

import com.cysaza.enderio_evolution.common.block.base.BaseEvolutionMachineBlock;
import com.cysaza.enderio_evolution.common.blockentity.ModSoulBinderBlockEntity;
import com.cysaza.enderio_evolution.registry.ModMachines;

/**
 * Reinforced soul binder block: a single-block machine whose block entity ticks through the
 * machine block's ticker.
 */
public class ModSoulBinderBlock extends BaseEvolutionMachineBlock<ModSoulBinderBlockEntity> {
    public ModSoulBinderBlock(Properties properties) {
        // Not tall, so breaking it removes only this block.
        super(() -> ModMachines.SOUL_BINDER_B_E.get(), properties, false);
    }
}
