// Stand-in for the Minecraft host, not its code.
package net.minecraft;

import java.util.function.Supplier;

/** Small helpers. */
public final class Util {
    private Util() {
    }

    /** The value the factory makes. */
    public static <T> T make(Supplier<T> factory) {
        return factory.get();
    }
}
