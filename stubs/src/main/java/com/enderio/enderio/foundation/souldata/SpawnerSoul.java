// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.souldata;

import com.enderio.enderio.content.machines.powered_spawner.MobSpawnMode;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * What a powered spawner needs to know of one kind of entity, as data packs give it: the energy a
 * spawn costs and how the mob is made. A spawner takes only souls of kinds listed here.
 */
public record SpawnerSoul(Identifier entityType, int power, MobSpawnMode spawnType) {
    public static final Data SPAWNER = new Data();

    /** The loaded spawner data by entity kind. */
    public static final class Data {
        private final Map<Identifier, SpawnerSoul> byType = new HashMap<>();

        private Data() {
        }

        /** Adds or replaces one entry, as a data pack does. */
        public void add(SpawnerSoul soul) {
            byType.put(soul.entityType(), soul);
        }

        public Optional<SpawnerSoul> matches(@Nullable Identifier entityType) {
            return Optional.ofNullable(entityType == null ? null : byType.get(entityType));
        }

        public Optional<SpawnerSoul> matches(EntityType<?> entityType) {
            return matches(BuiltInRegistries.ENTITY_TYPE.getKey(entityType));
        }
    }
}
