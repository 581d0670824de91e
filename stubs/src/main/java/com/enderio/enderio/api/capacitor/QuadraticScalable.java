// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.capacitor;

import java.util.function.Supplier;

/** A base value times the square of the capacitor's level for the modifier. */
public record QuadraticScalable(CapacitorModifier modifier, Supplier<Integer> base) implements CapacitorScalable {
    @Override
    public int scaledValue(CapacitorData capacitor) {
        float level = capacitor.getModifier(modifier);
        return (int) Math.min(Integer.MAX_VALUE, (double) base.get() * level * level);
    }
}
