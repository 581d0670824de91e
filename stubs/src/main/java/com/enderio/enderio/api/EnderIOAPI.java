// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api;

import net.minecraft.resources.Identifier;

public final class EnderIOAPI {
    private EnderIOAPI() {
    }

    /** An id in EnderIO's namespace. */
    public static Identifier rl(String path) {
        return Identifier.fromNamespaceAndPath("enderio", path);
    }
}
