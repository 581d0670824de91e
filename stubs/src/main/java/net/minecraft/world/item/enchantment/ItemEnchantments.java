// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.LinkedHashMap;
import java.util.Map;

/** The enchantments on a stack, by enchantment key, with their levels. */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    public static final Codec<ItemEnchantments> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<ItemEnchantments> parse(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<ResourceKey<Enchantment>, Integer> levels = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : entries.entrySet()) {
                    // Any number passes, with fractions cut by intValue; the game's codec takes
                    // only whole levels from 1 to 255.
                    DataResult<Number> level = ops.getNumberValue(e.getValue());
                    if (!level.isSuccess()) {
                        return DataResult.error(level.errorMessage().orElse(""));
                    }
                    // Ids become keys with no registry lookup, whereas the game's codec fails on
                    // an id that names no registered enchantment.
                    levels.put(ResourceKey.create(Registries.ENCHANTMENT, Identifier.parse(e.getKey())), level.getOrThrow().intValue());
                }
                return DataResult.success(new ItemEnchantments(levels));
            });
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemEnchantments value) {
            T map = ops.emptyMap();
            for (Map.Entry<ResourceKey<Enchantment>, Integer> e : value.levels.entrySet()) {
                map = ops.mergeToMap(map, e.getKey().location().toString(), ops.createInt(e.getValue())).getOrThrow();
            }
            return DataResult.success(map);
        }
    };

    private final Map<ResourceKey<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<ResourceKey<Enchantment>, Integer> levels) {
        this.levels = Map.copyOf(levels);
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        // A direct holder, having no key, always gives 0 here.
        return enchantment instanceof Holder.Reference<Enchantment> ref ? levels.getOrDefault(ref.key(), 0) : 0;
    }

    /** A copy with the enchantment set to the level, or removed at level 0. */
    public ItemEnchantments with(Holder.Reference<Enchantment> enchantment, int level) {
        Map<ResourceKey<Enchantment>, Integer> copy = new LinkedHashMap<>(levels);
        if (level <= 0) {
            copy.remove(enchantment.key());
        } else {
            copy.put(enchantment.key(), level);
        }
        return new ItemEnchantments(copy);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }
}
