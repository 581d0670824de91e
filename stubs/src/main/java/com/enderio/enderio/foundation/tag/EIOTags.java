// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.tag;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** EnderIO's tags. */
public final class EIOTags {
    private EIOTags() {
    }

    public static final class Items {
        private Items() {
        }

        public static final TagKey<Item> WRENCH = ItemTags.create(Identifier.fromNamespaceAndPath("c", "tools/wrench"));
    }
}
