// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.tools.vials;

import com.enderio.enderio.api.soul.Soul;
import com.enderio.enderio.api.soul.SoulBoundUtils;
import com.enderio.enderio.api.soul.SoulHandler;
import com.enderio.enderio.init.EIODataComponents;
import com.enderio.enderio.init.EIOItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A vial that holds a soul in its soul component; an empty vial has none. */
public class SoulVialItem extends Item {
    public SoulVialItem(Properties properties) {
        super(properties);
    }

    /** One vial holding the soul. */
    public static ItemStack forSoul(Soul soul) {
        ItemStack stack = new ItemStack(EIOItems.SOUL_VIAL.get());
        stack.set(EIODataComponents.SOUL, soul);
        return stack;
    }

    /** The vials of a stack as a soul handler: empty vials take a soul with an entity, all of them at once. */
    public record VialSoulHandler(ItemStack stack) implements SoulHandler {
        @Override
        public boolean tryInsertSoul(Soul soul, boolean simulate) {
            if (stack.isEmpty() || SoulBoundUtils.isBound(stack) || !soul.hasEntity()) {
                return false;
            }
            if (!simulate) {
                stack.set(EIODataComponents.SOUL, soul);
            }
            return true;
        }
    }
}
