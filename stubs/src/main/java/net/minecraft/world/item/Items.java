// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import java.util.function.Function;

/** The game's own items that the mod and runs use. */
public final class Items {
    private Items() {
    }

    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item STONE = block(Blocks.STONE);
    public static final Item BEDROCK = block(Blocks.BEDROCK);
    public static final Item CHEST = block(Blocks.CHEST);
    /**
     * Cobblestone, gravel, iron ore and barrier are registered here as plain items, not as block
     * items placing their blocks as in Minecraft. So their description ids begin with "item."
     * rather than "block.".
     */
    public static final Item COBBLESTONE = register("cobblestone");
    public static final Item GRAVEL = register("gravel");
    public static final Item FLINT = register("flint");
    public static final Item IRON_ORE = register("iron_ore");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item COAL = register("coal");
    public static final Item CHARCOAL = register("charcoal");
    public static final Item STICK = register("stick");
    public static final Item SUGAR = register("sugar");
    public static final Item WHEAT = register("wheat");
    public static final Item BUCKET = register("bucket", Item::new, new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", Item::new, new Item.Properties().stacksTo(1).craftRemainder(BUCKET));
    public static final Item LAVA_BUCKET = register("lava_bucket", Item::new, new Item.Properties().stacksTo(1).craftRemainder(BUCKET));
    public static final Item WOODEN_AXE = register("wooden_axe", AxeItem::new, new Item.Properties().durability(59));
    public static final Item IRON_AXE = register("iron_axe", AxeItem::new, new Item.Properties().durability(250));
    public static final Item SHEARS = register("shears", ShearsItem::new, new Item.Properties().durability(238));
    public static final Item BARRIER = register("barrier");

    private static Item register(String name) {
        return register(name, Item::new, new Item.Properties());
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), p -> new BlockItem(block, p), new Item.Properties().useBlockDescriptionPrefix());
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        Item item = factory.apply(properties.setId(key));
        BuiltInRegistries.ITEM.register(key, item);
        return item;
    }
}
