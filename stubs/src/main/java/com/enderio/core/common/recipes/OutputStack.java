// Stand-in for EnderIO, not its code.
package com.enderio.core.common.recipes;

import net.minecraft.world.item.ItemStack;

/** One result of a machine recipe. */
public record OutputStack(ItemStack item) {
    public static OutputStack of(ItemStack item) {
        return new OutputStack(item);
    }

    public ItemStack getItem() {
        return item;
    }
}
