// Stand-in for the Minecraft host, not its code.
package net.minecraft.tags;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A named set of registry entries, filled by data packs. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    @SuppressWarnings("unchecked")
    public boolean contains(Holder.Reference<T> entry) {
        Registry<T> owner = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(registry.location());
        return owner != null && owner.isInTag(this, entry.key());
    }
}
