/*
 * Supplies a machine tier level and a base multiplier that defaults to one.
 */
package com.cysaza.enderio_evolution.util.item;

public interface IMachineTier {
    int getTierLevel();
    default int getBaseMultiplier() {
        return 1;
    }
}
