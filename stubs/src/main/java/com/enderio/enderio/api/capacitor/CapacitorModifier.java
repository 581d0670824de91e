// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.capacitor;

/** What a capacitor's level scales in a machine. */
public enum CapacitorModifier {
    ENERGY_CAPACITY,
    ENERGY_USE
}
