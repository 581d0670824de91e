// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.FuelValues;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/** An item type: its default components, its name and what it does when used. */
public class Item implements ItemLike {
    private final DataComponentMap components;
    private final String descriptionId;
    @Nullable
    private final Item craftingRemainder;

    public Item(Properties properties) {
        this.components = properties.components.build();
        this.descriptionId = properties.descriptionId();
        this.craftingRemainder = properties.craftingRemainder;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public DataComponentMap components() {
        return components;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public int getDefaultMaxStackSize() {
        return components.getOrDefault(DataComponents.MAX_STACK_SIZE, 64);
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(descriptionId);
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> builder, TooltipFlag tooltipFlag) {
    }

    /** What is left in the crafting grid (or a fuel slot) after one of this item is used. */
    @Nullable
    public ItemStackTemplate getCraftingRemainder(ItemStack stack) {
        return craftingRemainder == null ? null : new ItemStackTemplate(craftingRemainder, 1);
    }

    public int getBurnTime(ItemStack stack, @Nullable RecipeType<?> recipeType, FuelValues fuelValues) {
        return fuelValues.burnDuration(stack);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** What tooltips may read of the world. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };

        static TooltipContext of(@Nullable Level level) {
            return level == null ? EMPTY : new TooltipContext() {
                @Override
                public Level level() {
                    return level;
                }
            };
        }

        @Nullable
        default Level level() {
            return null;
        }
    }

    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder().set(DataComponents.MAX_STACK_SIZE, 64);
        @Nullable
        private ResourceKey<Item> id;
        private boolean blockDescriptionPrefix;
        @Nullable
        private Item craftingRemainder;

        public Properties stacksTo(int size) {
            components.set(DataComponents.MAX_STACK_SIZE, size);
            return this;
        }

        public Properties durability(int maxDamage) {
            components.set(DataComponents.MAX_DAMAGE, maxDamage).set(DataComponents.DAMAGE, 0).set(DataComponents.MAX_STACK_SIZE, 1);
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainder = item;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        String descriptionId() {
            if (id == null) {
                // Minecraft also refuses an item without an id, but with a NullPointerException,
                // not this IllegalStateException.
                throw new IllegalStateException("Item id not set");
            }
            return (blockDescriptionPrefix ? "block." : "item.") + id.location().getNamespace() + "." + id.location().getPath();
        }
    }
}
