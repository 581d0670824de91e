// Stand-in for Jade, not its code.
package snownee.jade.impl;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IElement;

/**
 * Jade's side of the registrations: it keeps what plug-ins register, and builds the tooltip of a
 * looked-at block as Jade does: the server providers for its block entity's class write the data,
 * then the client components for its block's class add their elements, lowest priority first.
 */
public final class Registrations implements IWailaCommonRegistration, IWailaClientRegistration {
    private final List<Map.Entry<Class<? extends BlockEntity>, IServerDataProvider<BlockAccessor>>> dataProviders = new ArrayList<>();
    private final List<Map.Entry<Class<? extends Block>, IBlockComponentProvider>> components = new ArrayList<>();

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntityClass) {
        dataProviders.add(Map.entry(blockEntityClass, provider));
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        components.add(Map.entry(blockClass, provider));
    }

    /** The elements of the tooltip for the block at the position. */
    public List<IElement> tooltip(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = level.getBlockState(pos).getBlock();
        CompoundTag serverData = new CompoundTag();
        Accessor accessor = new Accessor(blockEntity, serverData);
        for (Map.Entry<Class<? extends BlockEntity>, IServerDataProvider<BlockAccessor>> entry : dataProviders) {
            if (entry.getKey().isInstance(blockEntity)) {
                entry.getValue().appendServerData(serverData, accessor);
            }
        }
        List<IElement> elements = new ArrayList<>();
        ITooltip tooltip = elements::add;
        IPluginConfig config = new IPluginConfig() {
        };
        components.stream()
                .filter(entry -> entry.getKey().isInstance(block))
                .map(Map.Entry::getValue)
                .sorted(Comparator.comparingInt(IBlockComponentProvider::getDefaultPriority))
                .forEach(provider -> provider.appendTooltip(tooltip, accessor, config));
        return elements;
    }

    private record Accessor(@Nullable BlockEntity getBlockEntity, CompoundTag getServerData) implements BlockAccessor {
    }
}
