// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.lang;

import net.minecraft.network.chat.Component;

public final class EIOCommonLang {
    private EIOCommonLang() {
    }

    public static final Component REDSTONE_MODE = Component.translatable("gui.enderio.redstone.mode");
}
