// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.FuelValues;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/** A count of one item with its component changes. */
public final class ItemStack implements DataComponentGetter {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** A stack written as its item id, a count from 1 to 99, and its component changes. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            DataResult<String> id = ops.get(input, "id").flatMap(ops::getStringValue);
            if (!id.isSuccess()) {
                return DataResult.error(id.errorMessage().orElse(""));
            }
            // Minecraft's codec rejects the air id with an error. In this stub it parses, and the
            // resulting stack of air counts as empty.
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id.getOrThrow()));
            if (item == null) {
                return DataResult.error("Unknown item " + id.getOrThrow());
            }
            int count = ops.get(input, "count").flatMap(ops::getNumberValue).result().map(Number::intValue).orElse(1);
            if (count < 1 || count > 99) {
                return DataResult.error("Count out of range 1..99: " + count);
            }
            ItemStack stack = new ItemStack(item, count);
            DataResult<T> components = ops.get(input, "components");
            if (components.isSuccess()) {
                DataResult<DataComponentPatch> patch = DataComponentPatch.CODEC.parse(ops, components.getOrThrow());
                if (!patch.isSuccess()) {
                    return DataResult.error(patch.errorMessage().orElse(""));
                }
                stack.applyComponents(patch.getOrThrow());
            }
            return DataResult.success(stack);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) {
                return DataResult.error("Empty stack");
            }
            if (stack.getCount() > 99) {
                return DataResult.error("Count out of range 1..99: " + stack.getCount());
            }
            T map = ops.mergeToMap(ops.emptyMap(), "id", ops.createString(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())))).getOrThrow();
            map = ops.mergeToMap(map, "count", ops.createInt(stack.getCount())).getOrThrow();
            if (!stack.patch.isEmpty()) {
                DataResult<T> components = DataComponentPatch.CODEC.encodeStart(ops, stack.getComponentsPatch());
                if (!components.isSuccess()) {
                    return components;
                }
                map = ops.mergeToMap(map, "components", components.getOrThrow()).getOrThrow();
            }
            return DataResult.success(map);
        }
    };

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, newCount);
        copy.patch.putAll(patch);
        return copy;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(Holder<Item> holder) {
        return is(holder.value());
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && tag.contains(getItem().builtInRegistryHolder());
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) {
            return null;
        }
        Optional<?> changed = patch.get(type);
        if (changed != null) {
            return (T) changed.orElse(null);
        }
        return item.components().get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    @Nullable
    public <T> T set(DataComponentType<T> type, @Nullable T value) {
        T old = get(type);
        if (this == EMPTY) {
            return old;
        }
        if (Objects.equals(value, item.components().get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.ofNullable(value));
        }
        return old;
    }

    public DataComponentPatch getComponentsPatch() {
        return DataComponentPatch.of(patch);
    }

    public void applyComponents(DataComponentPatch changes) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : changes.entrySet()) {
            @SuppressWarnings("unchecked")
            DataComponentType<Object> type = (DataComponentType<Object>) e.getKey();
            set(type, e.getValue().orElse(null));
        }
    }

    public int getMaxStackSize() {
        return isEmpty() ? 64 : getOrDefault(DataComponents.MAX_STACK_SIZE, 64);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || getDamageValue() == 0);
    }

    /**
     * Minecraft also requires the stack to have a damage component and to lack the unbreakable
     * component. This stub checks only that the max damage is above zero, so an unbreakable tool
     * still wears and breaks through hurtAndBreak.
     */
    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, Math.max(getMaxDamage(), 0));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, Math.max(getMaxDamage(), 0)));
    }

    /**
     * Wears the tool by the amount, less what Unbreaking spares (each point is taken with chance
     * 1 / (level + 1)); at its max damage the tool breaks: the stack shrinks by one and onBreak
     * hears of its item.
     */
    public void hurtAndBreak(int amount, ServerLevel level, @Nullable ServerPlayer player, Consumer<Item> onBreak) {
        // The player argument is ignored in this stub. In Minecraft, a player with infinite
        // materials, such as one in creative mode, takes no wear, and an amount below zero lowers
        // the damage rather than being skipped.
        if (!isDamageableItem() || amount <= 0) {
            return;
        }
        int unbreaking = getEnchantmentLevel(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.UNBREAKING));
        int damage = 0;
        for (int i = 0; i < amount; i++) {
            if (unbreaking == 0 || level.getRandom().nextInt(unbreaking + 1) == 0) {
                damage++;
            }
        }
        if (damage > 0) {
            setDamageValue(getDamageValue() + damage);
            if (getDamageValue() >= getMaxDamage()) {
                Item broken = getItem();
                shrink(1);
                onBreak.accept(broken);
            }
        }
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    public int getBurnTime(@Nullable RecipeType<?> recipeType, FuelValues fuelValues) {
        return isEmpty() ? 0 : getItem().getBurnTime(this, recipeType, fuelValues);
    }

    @Nullable
    public <T> T getCapability(ItemCapability<T, Void> capability) {
        return RegisterCapabilitiesEvent.query(capability, this, null);
    }

    /**
     * The tooltip: the name, then the item's own lines; then the tooltip event lets mods change
     * them.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // Minecraft also styles the name and adds component lines such as enchantments, plus the
        // item id under an advanced flag. This stub gives only the name and the item's own lines
        // before the event is posted.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        if (!isEmpty()) {
            getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        }
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    /**
     * Minecraft returns the stack's custom name component when one is set. This stub always gives
     * the item's name.
     */
    public Component getHoverName() {
        return getItem().getName(this);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.item == b.item && a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
