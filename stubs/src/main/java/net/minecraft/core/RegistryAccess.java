// Stand-in for the Minecraft host, not its code.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import java.util.HashMap;
import java.util.Map;

/** The registries of a world: the built-in ones plus the data-driven ones a world loads. */
public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public <T> Registry<T> add(Registry<T> registry) {
        registries.put(registry.key(), registry);
        return registry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) {
            registry = BuiltInRegistries.REGISTRY.getValue(key.location());
        }
        if (registry == null) {
            throw new IllegalStateException("Missing registry " + key.location());
        }
        return (Registry<T>) registry;
    }
}
