// Stand-in for Industrial Foregoing, not its code.
package com.buuz135.industrial.block;

import com.buuz135.industrial.api.IMachineSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Set;

/** An Industrial Foregoing machine block whose block entity offers its settings. */
public class SettingsMachine extends Block implements EntityBlock {
    public static final SettingsMachine BLOCK = register();
    public static final BlockEntityType<Entity> TYPE = registerType();

    private SettingsMachine(Properties properties) {
        super(properties);
    }

    private static SettingsMachine register() {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("industrialforegoing", "settings_machine"));
        SettingsMachine block = new SettingsMachine(Properties.of().strength(2f, 6f).setId(key));
        BuiltInRegistries.BLOCK.register(key, block);
        return block;
    }

    private static BlockEntityType<Entity> registerType() {
        BlockEntityType<Entity> type = new BlockEntityType<>(Entity::new, Set.of(BLOCK));
        BuiltInRegistries.BLOCK_ENTITY_TYPE.register(Identifier.fromNamespaceAndPath("industrialforegoing", "settings_machine"), type);
        return type;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    /** The machine: a work mode and whether it runs on redstone. */
    public static class Entity extends BlockEntity implements IMachineSettings {
        public String mode = "normal";
        public boolean redstone;

        public Entity(BlockPos pos, BlockState state) {
            super(TYPE, pos, state);
        }

        @Override
        public void saveSettings(Player player, CompoundTag tag) {
            tag.putString("Mode", mode);
            tag.putBoolean("Redstone", redstone);
        }

        @Override
        public void loadSettings(Player player, CompoundTag tag) {
            mode = tag.getStringOr("Mode", mode);
            redstone = tag.getBooleanOr("Redstone", redstone);
            setChanged();
        }
    }
}
