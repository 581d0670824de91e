// Stand-in for EnderIO, not its code.
package com.enderio.enderio.init;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

import java.util.function.Supplier;

/** EnderIO's items that the mod names. */
public final class EIOItems {
    private EIOItems() {
    }

    public static final Supplier<Item> GRAINS_OF_INFINITY = register("grains_of_infinity");

    private static Supplier<Item> register(String name) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("enderio", name));
        Item item = new Item(new Item.Properties().setId(key));
        BuiltInRegistries.ITEM.register(key, item);
        return () -> item;
    }
}
