/*
 * Mixin into Ender IO's energy conduit ticker adding a canConnectTo check that allows a connection
 * whenever the other type is the regular or the tiered energy conduit type.
 */
package com.cysaza.enderio_evolution.mixin;

import com.enderio.api.conduit.ConduitType;
import com.enderio.conduits.common.conduit.type.energy.EnergyConduitTicker;
import com.enderio.conduits.common.conduit.type.energy.EnergyConduitType;
import com.cysaza.enderio_evolution.conduit.energy.TieredEnergyConduitType;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = EnergyConduitTicker.class, remap = false)
public class EnergyConduitTickerEvolutionMixin {

    /**
     * thisType is never consulted; the answer depends only on other, and any other type, or null,
     * gives false.
     */
    public boolean canConnectTo(ConduitType<?> thisType, ConduitType<?> other) {
        return other instanceof EnergyConduitType || other instanceof TieredEnergyConduitType;
    }
}
