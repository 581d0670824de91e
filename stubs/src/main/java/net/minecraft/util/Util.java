// Stand-in for the Minecraft host, not its code.
package net.minecraft.util;

public final class Util {
    private Util() {
    }

    /** Milliseconds of a steady clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
