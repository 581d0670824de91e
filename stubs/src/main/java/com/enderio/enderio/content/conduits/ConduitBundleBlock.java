// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.conduits;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Set;

/** The block that holds a conduit bundle. */
public class ConduitBundleBlock extends Block implements EntityBlock {
    public static final ConduitBundleBlock BLOCK = register();
    public static final BlockEntityType<ConduitBundleBlockEntity> TYPE = registerType();

    private ConduitBundleBlock(Properties properties) {
        super(properties);
    }

    /**
     * This stub registers straight into the built-in block registry when the class loads, whereas
     * EnderIO registers its blocks through NeoForge's deferred registration.
     */
    private static ConduitBundleBlock register() {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("enderio", "conduit"));
        ConduitBundleBlock block = new ConduitBundleBlock(Properties.of().strength(1.5f, 10f).setId(key));
        BuiltInRegistries.BLOCK.register(key, block);
        return block;
    }

    private static BlockEntityType<ConduitBundleBlockEntity> registerType() {
        BlockEntityType<ConduitBundleBlockEntity> type = new BlockEntityType<>((pos, state) -> new ConduitBundleBlockEntity(ConduitBundleBlock.TYPE, pos, state), Set.of(BLOCK));
        BuiltInRegistries.BLOCK_ENTITY_TYPE.register(Identifier.fromNamespaceAndPath("enderio", "conduit"), type);
        return type;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return TYPE.create(pos, state);
    }
}
