/*
 * Mixin overriding two placement rules of Ender IO's regular energy conduit type; each rule checks
 * for the tiered type first and otherwise defers to the ConduitType defaults of the parent class.
 */
package com.cysaza.enderio_evolution.mixin;

import com.enderio.api.conduit.ConduitType;
import com.enderio.conduits.common.conduit.type.energy.EnergyConduitData;
import com.enderio.conduits.common.conduit.type.energy.EnergyConduitType;
import com.cysaza.enderio_evolution.conduit.energy.TieredEnergyConduitType;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Keeps {@link TieredEnergyConduitType} out of blocks holding a regular {@link EnergyConduitType},
 * and lets it replace the regular one.
 */
@Mixin(value = EnergyConduitType.class, remap = false)
public abstract class EnergyConduitTypeEvolutionMixin extends ConduitType<EnergyConduitData> {

    @Override
    public boolean canBeInSameBlock(ConduitType<?> other) {
        // Refusing here means a tiered conduit never shares a block with a regular one, whatever
        // the parent rule would answer.
        if (other instanceof TieredEnergyConduitType) {
            return false;
        }
        return super.canBeInSameBlock(other);
    }

    @Override
    public boolean canBeReplacedBy(ConduitType<?> other) {
        // Answering true lets a tiered conduit swap out the regular one instead of being refused.
        if (other instanceof TieredEnergyConduitType) {
            return true;
        }
        return super.canBeReplacedBy(other);
    }
}
