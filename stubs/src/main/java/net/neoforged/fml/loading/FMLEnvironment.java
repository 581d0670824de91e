// Stand-in for NeoForge's loader (host), not its code.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** Which side the game was started as; the loader sets it before mods load. */
public final class FMLEnvironment {
    private static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return dist;
    }

    public static void setDist(Dist value) {
        dist = value;
    }
}
