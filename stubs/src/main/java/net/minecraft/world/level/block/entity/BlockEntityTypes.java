// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

import java.util.Set;

/** Registers the game's own block entity types. */
final class BlockEntityTypes {
    private BlockEntityTypes() {
    }

    static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntityType.BlockEntitySupplier<T> factory, Block block) {
        BlockEntityType<T> type = new BlockEntityType<>(factory, Set.of(block));
        BuiltInRegistries.BLOCK_ENTITY_TYPE.register(Identifier.withDefaultNamespace(name), type);
        return type;
    }
}
