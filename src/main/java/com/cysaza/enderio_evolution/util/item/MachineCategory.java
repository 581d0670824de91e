package com.cysaza.enderio_evolution.util.item;

import java.util.Map;

/**
 * Lists machine categories and maps each one to the upgrade types it accepts, with a double factor
 * per type. Both supports and supportsAnyUpgrade answer from the map's keys alone and never read
 * the factors.
 */
public enum MachineCategory {
    SAG_MILL(Map.of(MachineUpgradeDef.UpgradeType.BATCH, 1.0, MachineUpgradeDef.UpgradeType.STACK, 1.0)),
    ALLOY_SMELTER(Map.of(MachineUpgradeDef.UpgradeType.BATCH, 1.0, MachineUpgradeDef.UpgradeType.STACK, 3.0)),
    VAT(Map.of(MachineUpgradeDef.UpgradeType.BATCH, 1.5, MachineUpgradeDef.UpgradeType.STACK, 1.0)),
    /**
     * SPAWNER accepts only BATCH, so supports(STACK) is false for it. GENERATOR's empty map makes
     * supportsAnyUpgrade false.
     */
    SPAWNER(Map.of(MachineUpgradeDef.UpgradeType.BATCH, 0.125)),
    DRAIN(Map.of(MachineUpgradeDef.UpgradeType.BATCH, 1.0, MachineUpgradeDef.UpgradeType.STACK, 1.0)),
    SOUL_BINDER(Map.of(MachineUpgradeDef.UpgradeType.BATCH, 1.0, MachineUpgradeDef.UpgradeType.STACK, 1.0)),
    SLICER(Map.of(MachineUpgradeDef.UpgradeType.BATCH, 1.0, MachineUpgradeDef.UpgradeType.STACK, 1.0)),
    GENERATOR(Map.of());

    /**
     * These are Map.of maps, so they are immutable and supports(null) throws NullPointerException.
     */
    public final Map<MachineUpgradeDef.UpgradeType, Double> supportedUpgrades;

    MachineCategory(Map<MachineUpgradeDef.UpgradeType, Double> supportedUpgrades) {
        this.supportedUpgrades = supportedUpgrades;
    }

    public boolean supports(MachineUpgradeDef.UpgradeType type) {
        return supportedUpgrades.containsKey(type);
    }

    public boolean supportsAnyUpgrade() {
        return !supportedUpgrades.isEmpty();
    }
}
