// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.registries.datamaps;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A kind of data that data packs attach to the entries of one registry. */
public record DataMapType<R, T>(ResourceKey<? extends Registry<R>> registryKey, Identifier id, Codec<T> codec) {
    public static <R, T> DataMapType<R, T> create(Identifier id, ResourceKey<? extends Registry<R>> registryKey, Codec<T> codec) {
        return new DataMapType<>(registryKey, id, codec);
    }
}
