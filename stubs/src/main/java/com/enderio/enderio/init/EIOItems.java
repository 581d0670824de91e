// Stand-in for EnderIO, not its code.
package com.enderio.enderio.init;

import com.enderio.enderio.content.tools.vials.SoulVialItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredItem;

import java.util.function.Function;
import java.util.function.Supplier;

/** EnderIO's items that the mod names. */
public final class EIOItems {
    private EIOItems() {
    }

    public static final Supplier<Item> GRAINS_OF_INFINITY = register("grains_of_infinity", Item::new);
    public static final Supplier<Item> ENERGY_CONDUIT = register("energy_conduit", Item::new);
    /** The item of a plain EnderIO machine block, which keeps what the machine held. */
    public static final Supplier<Item> MACHINE = register("machine", p -> new BlockItem(machineBlock(), p.useBlockDescriptionPrefix()));
    /** A vial that holds one soul, or none. */
    public static final DeferredItem<SoulVialItem> SOUL_VIAL = registerItem("soul_vial", SoulVialItem::new);

    private static Block machineBlock() {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("enderio", "machine"));
        Block block = new Block(BlockBehaviour.Properties.of().strength(2.5f, 6f).setId(key));
        BuiltInRegistries.BLOCK.register(key, block);
        return block;
    }

    private static <T extends Item> DeferredItem<T> registerItem(String name, Function<Item.Properties, T> factory) {
        register(name, factory::apply);
        return DeferredItem.createItem(Identifier.fromNamespaceAndPath("enderio", name));
    }

    private static Supplier<Item> register(String name, Function<Item.Properties, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("enderio", name));
        Item item = factory.apply(new Item.Properties().setId(key));
        BuiltInRegistries.ITEM.register(key, item);
        return () -> item;
    }
}
