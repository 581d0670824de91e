// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.tag;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** EnderIO's tags; data packs fill them. */
public final class EIOTags {
    private EIOTags() {
    }

    public static final class Items {
        private Items() {
        }

        public static final TagKey<Item> WRENCH = ItemTags.create(Identifier.fromNamespaceAndPath("c", "tools/wrench"));
    }

    public static final class Blocks {
        private Blocks() {
        }

        /** Blocks that, above a powered spawner, leave its mobs without AI. */
        public static final TagKey<Block> MIND_KILLER = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("enderio", "mind_killer"));
    }

    public static final class EntityTypes {
        private EntityTypes() {
        }

        /** Kinds a powered spawner must not spawn, and kinds it may spawn though denied. */
        public static final TagKey<EntityType<?>> SPAWNER_DENY_LIST = TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("enderio", "spawner_deny_list"));
        public static final TagKey<EntityType<?>> SPAWNER_ALLOW_LIST = TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("enderio", "spawner_allow_list"));
    }
}
