// Stand-in for EnderIO, not its code.
package com.enderio.core.common.util;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class TooltipUtil {
    private TooltipUtil() {
    }

    /** The translatable text with these arguments filled in. */
    public static MutableComponent withArgs(Component base, Object... args) {
        String key = base instanceof MutableComponent m && m.getKey() != null ? m.getKey() : base.getString();
        return Component.translatable(key, args);
    }
}
