// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Fired once on every mod bus so mods attach capability providers to blocks and items. */
public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    /** What was registered, one line each, for the start to print. */
    public static final List<String> REGISTERED = new ArrayList<>();

    /** A block entity type's provider answers for the blocks of that type, when their block entity is of it. */
    public <BE extends BlockEntity, T, C> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        for (Block block : type.getValidBlocks()) {
            capability.addProvider(block, (level, pos, state, blockEntity, context) -> {
                if (blockEntity == null || blockEntity.getType() != type) {
                    return null;
                }
                @SuppressWarnings("unchecked")
                BE typed = (BE) blockEntity;
                return provider.getCapability(typed, context);
            });
        }
        REGISTERED.add(capability.name() + " on block entity " + type);
    }

    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        // An empty list registers nothing here; NeoForge throws.
        for (Block block : blocks) {
            capability.addProvider(block, provider);
            REGISTERED.add(capability.name() + " on block " + block);
        }
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        for (ItemLike item : items) {
            capability.addProvider(item.asItem(), provider);
            REGISTERED.add(capability.name() + " on item " + item.asItem());
        }
    }

    @Nullable
    public static <T, C> T query(ItemCapability<T, C> capability, ItemStack stack, @Nullable C context) {
        return capability.getCapability(stack, context);
    }
}
