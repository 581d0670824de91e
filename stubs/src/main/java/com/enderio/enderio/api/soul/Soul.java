// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.soul;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/**
 * The soul a vial or machine holds: the kind of entity, if any, and the entity's own data, which
 * may be empty when only the kind was taken. Saved as the entity data with the kind's "id".
 */
public record Soul(@Nullable Identifier entityTypeId, CompoundTag entityTag) {
    public static final Soul EMPTY = new Soul(null, new CompoundTag());
    public static final Codec<Soul> CODEC = CompoundTag.CODEC.xmap(Soul::fromTag, soul -> soul.hasEntity() ? soul.getEntityTagWithId() : new CompoundTag());

    private static Soul fromTag(CompoundTag tag) {
        if (!tag.contains("id")) {
            return EMPTY;
        }
        CompoundTag data = tag.copy();
        data.remove("id");
        return new Soul(Identifier.parse(tag.getStringOr("id", "")), data);
    }

    /** The soul of a kind of entity, without any one entity's data. */
    public static Soul of(EntityType<?> type) {
        return new Soul(BuiltInRegistries.ENTITY_TYPE.getKey(type), new CompoundTag());
    }

    public boolean hasEntity() {
        return entityTypeId != null;
    }

    public boolean isEmpty() {
        return !hasEntity();
    }

    /** The kind the soul names, or null when it names none or a kind the game does not know. */
    @Nullable
    public EntityType<?> entityType() {
        return entityTypeId == null ? null : BuiltInRegistries.ENTITY_TYPE.getValue(entityTypeId);
    }

    public Soul copy() {
        return new Soul(entityTypeId, entityTag.copy());
    }

    /** The same kind without the entity's data. */
    public Soul copyOnlyType() {
        return new Soul(entityTypeId, new CompoundTag());
    }

    /** The entity's data with its kind's "id", as entities are loaded from. */
    public CompoundTag getEntityTagWithId() {
        CompoundTag tag = entityTag.copy();
        if (entityTypeId != null) {
            tag.putString("id", entityTypeId.toString());
        }
        return tag;
    }
}
