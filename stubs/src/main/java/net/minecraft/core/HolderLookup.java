// Stand-in for the Minecraft host, not its code.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

/** Looks up registries and their entries. */
public interface HolderLookup {
    /** The registries of one world. */
    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);

        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            // Unwrapped here; the game returns RegistryOps over ops.
            return ops;
        }
    }

    /** The entries of one registry. */
    interface RegistryLookup<T> {
        Optional<Holder.Reference<T>> get(ResourceKey<T> key);

        default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
            return get(key).orElseThrow(() -> new IllegalStateException("Missing " + key));
        }
    }
}
