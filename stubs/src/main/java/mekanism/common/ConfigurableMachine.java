// Stand-in for Mekanism, not its code.
package mekanism.common;

import mekanism.api.IConfigCardAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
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
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import java.util.Set;

/** A Mekanism machine block whose settings a configuration card reaches through its capability. */
public class ConfigurableMachine extends Block implements EntityBlock {
    public static final ConfigurableMachine BLOCK = register();
    public static final BlockEntityType<Entity> TYPE = new BlockEntityType<>(Entity::new, Set.of(BLOCK));

    private ConfigurableMachine(Properties properties) {
        super(properties);
    }

    private static ConfigurableMachine register() {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("mekanism", "configurable_machine"));
        ConfigurableMachine block = new ConfigurableMachine(Properties.of().strength(3.5f, 9f).setId(key));
        BuiltInRegistries.BLOCK.register(key, block);
        return block;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    /** The machine: its settings, saved with it. */
    public static class Entity extends BlockEntity implements IConfigCardAccess {
        private CompoundTag settings = new CompoundTag();
        public int dataSetCount;

        public Entity(BlockPos pos, BlockState state) {
            super(TYPE, pos, state);
        }

        public CompoundTag settings() {
            return settings;
        }

        @Override
        public CompoundTag getConfigurationData(HolderLookup.Provider provider, Player player) {
            return settings.copy();
        }

        @Override
        public void setConfigurationData(HolderLookup.Provider provider, Player player, CompoundTag data) {
            this.settings = data.copy();
        }

        @Override
        public void configurationDataSet() {
            dataSetCount++;
            setChanged();
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            output.store("Settings", CompoundTag.CODEC, settings);
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            settings = input.read("Settings", CompoundTag.CODEC).orElseGet(CompoundTag::new);
        }
    }
}
