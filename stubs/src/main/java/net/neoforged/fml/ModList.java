// Stand-in for NeoForge's loader (host), not its code.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

/** The ids of the mods the loader found. */
public final class ModList {
    private static ModList instance;

    private final Set<String> modIds;

    private ModList(Set<String> modIds) {
        this.modIds = Set.copyOf(new LinkedHashSet<>(modIds));
    }

    public static ModList get() {
        if (instance == null) {
            throw new IllegalStateException("The mod list is not built yet");
        }
        return instance;
    }

    /** Set by the loader once it has found the mods. */
    public static void setLoaded(Set<String> modIds) {
        instance = new ModList(modIds);
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
