// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.machines.powered_spawner;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

/** How a spawner makes its mob: a fresh one of the kind, or a copy of the soul's entity data. */
public enum MobSpawnMode {
    NEW,
    COPY;

    public static final Codec<MobSpawnMode> CODEC = Codec.STRING.xmap(MobSpawnMode::valueOf, MobSpawnMode::name);

    public Tag save(HolderLookup.Provider registries) {
        return CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), this).getOrThrow();
    }

    public static MobSpawnMode parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).getOrThrow();
    }
}
