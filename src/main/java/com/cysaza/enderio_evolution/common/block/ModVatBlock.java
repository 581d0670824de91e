package com.cysaza.enderio_evolution.common.block;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.block.base.BaseEvolutionMachineBlock;
import com.cysaza.enderio_evolution.common.blockentity.ModVatBlockEntity;
import com.cysaza.enderio_evolution.util.item.VatDef;

/**
 * Vat block of one tier; the melodic and stellar tiers are two blocks tall.
 */
public class ModVatBlock extends BaseEvolutionMachineBlock<ModVatBlockEntity> {
    public ModVatBlock(Properties properties, VatDef tier) {
        // The tall flag is true only for the melodic and stellar tiers; the supplier picks this
        // tier's type when it is called.
        super(() -> EnderIOEvolution.VAT_B_E.get(tier).get(), properties,
                tier == VatDef.MELODIC_ALLOY || tier == VatDef.STELLAR_ALLOY);
    }
}
