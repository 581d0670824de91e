// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.capacitor;

import java.util.function.Supplier;

/** A value the capacitor does not change. */
public record FixedScalable(Supplier<Integer> value) implements CapacitorScalable {
    public static final FixedScalable ZERO = new FixedScalable(() -> 0);

    @Override
    public int scaledValue(CapacitorData capacitor) {
        return value.get();
    }
}
