// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.capacitor;

/** A machine number that a capacitor scales. */
public interface CapacitorScalable {
    int scaledValue(CapacitorData capacitor);
}
