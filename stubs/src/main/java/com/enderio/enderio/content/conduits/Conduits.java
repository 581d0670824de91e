// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.conduits;

import com.enderio.enderio.api.conduits.Conduit;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** EnderIO's conduit registry with its item and energy conduits. */
public final class Conduits {
    public static final ResourceKey<Registry<Conduit<?, ?>>> REGISTRY_KEY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("enderio", "conduit"));
    public static final Registry<Conduit<?, ?>> REGISTRY = BuiltInRegistries.add(REGISTRY_KEY);

    /**
     * Only item and energy conduits exist in this stub; EnderIO also has other conduits, such as
     * fluid and redstone conduits.
     */
    public static final Holder<Conduit<?, ?>> ITEM = register("item_conduit", "item");
    public static final Holder<Conduit<?, ?>> ENERGY = register("energy_conduit", "energy");

    private Conduits() {
    }

    private record Simple(Identifier type) implements Conduit<Simple, Void> {
    }

    private static Holder<Conduit<?, ?>> register(String name, String type) {
        return REGISTRY.register(Identifier.fromNamespaceAndPath("enderio", name), new Simple(Identifier.fromNamespaceAndPath("enderio", type)));
    }
}
