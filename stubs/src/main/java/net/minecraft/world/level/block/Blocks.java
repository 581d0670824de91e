// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.BlockLoot;

/** The game's own blocks that runs use. */
public final class Blocks {
    private Blocks() {
    }

    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5f, 6.0f));
    public static final Block BEDROCK = register("bedrock", BlockBehaviour.Properties.of().strength(-1.0f, 3600000.0f));
    public static final Block SHORT_GRASS = register("short_grass", BlockBehaviour.Properties.of().replaceable());
    public static final Block CHEST = register("chest", ChestBlock::new, BlockBehaviour.Properties.of().strength(2.5f, 2.5f));
    public static final Block COBBLESTONE = register("cobblestone", BlockBehaviour.Properties.of().strength(2.0f, 6.0f));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), BlockBehaviour.Properties.of().replaceable());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p), BlockBehaviour.Properties.of().replaceable());

    private static Block register(String name, BlockBehaviour.Properties properties) {
        return register(name, Block::new, properties);
    }

    private static Block register(String name, java.util.function.Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        Block block = factory.apply(properties.setId(key));
        BuiltInRegistries.BLOCK.register(key, block);
        // Every block, stone and bedrock included, goes into this one set, whereas in the game
        // each block has its own loot table: stone's gives cobblestone, bedrock's gives nothing.
        BlockLoot.DROPS_SELF.add(block);
        return block;
    }
}
