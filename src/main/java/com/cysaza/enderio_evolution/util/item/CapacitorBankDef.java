/*
 * Defines three capacitor bank tiers, each with a registry name, a second display name and an
 * energy capacity held as a long.
 */
package com.cysaza.enderio_evolution.util.item;

import com.enderio.enderio.foundation.block.entity.multienergy.CapacityTier;

public enum CapacitorBankDef implements IModDefinition, CapacityTier {
    CRYSTALLINE("crystalline_capacitor_bank", "晶化合金电容库", 102400000000L),
    MELODIC("melodic_capacitor_bank", "旋律合金电容库", 819200000000L),
    STELLAR("stellar_capacitor_bank", "恒星合金电容库", 6550000000000L);

    public final String name;
    public final String zhName;
    private final long capacity;

    CapacitorBankDef(String name, String zhName, long capacity) {
        this.name = name;
        this.zhName = zhName;
        this.capacity = capacity;
    }

    @Override
    public String getRegistryName() {
        return name;
    }

    @Override
    public String getZhName() {
        return zhName;
    }

    /**
     * Every capacity here is larger than Integer.MAX_VALUE, so this returns 2147483647 for all
     * three tiers. For example, 102400000000 clamps to 2147483647. The full value comes from
     * getLargeStorageCapacity.
     */
    public int getStorageCapacity() {
        return (int) Math.min(capacity, Integer.MAX_VALUE);
    }

    public long getLargeStorageCapacity() {
        return capacity;
    }
}
