// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.util;

public final class ExperienceUtil {
    private ExperienceUtil() {
    }

    /**
     * The experience points it takes to reach a level from zero, by the game's three ranges:
     * up to 16, 17 to 31, and 32 on.
     */
    public static long getTotalXpFromLevel(int level) {
        long l = level;
        if (l <= 16) {
            return l * l + 6 * l;
        }
        if (l <= 31) {
            return (5 * l * l - 81 * l + 720) / 2;
        }
        return (9 * l * l - 325 * l + 4440) / 2;
    }
}
