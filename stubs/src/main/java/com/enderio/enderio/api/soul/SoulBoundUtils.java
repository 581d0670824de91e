// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.soul;

import com.enderio.enderio.init.EIODataComponents;

import net.minecraft.world.item.ItemStack;

public final class SoulBoundUtils {
    private SoulBoundUtils() {
    }

    /** Whether the stack carries a soul with an entity. */
    public static boolean isBound(ItemStack stack) {
        Soul soul = stack.get(EIODataComponents.SOUL);
        return soul != null && soul.hasEntity();
    }
}
