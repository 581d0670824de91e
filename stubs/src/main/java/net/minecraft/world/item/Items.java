// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The game's own items that the mod and runs use. */
public final class Items {
    private Items() {
    }

    public static final Item AIR = register("air", new Item.Properties());

    private static Item register(String name, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        Item item = new Item(properties.setId(key));
        BuiltInRegistries.ITEM.register(key, item);
        return item;
    }
}
