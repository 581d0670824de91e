/*
 * Defines a capacitor item whose capacitor level rises with its Efficiency enchantment and whose
 * wear per machine use is reduced by Unbreaking. One server config switch chooses, for both
 * calculations, between config-driven linear scaling and built-in fixed values. The tooltip reads
 * the same switch, so the lines it shows follow the active mode. getCapacitorData only reads the
 * stack, onMachineUsed changes its damage and count, and appendHoverText only adds text.
 */
package com.cysaza.enderio_evolution.util.item;

import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.api.capacitor.ICapacitorExtension;
import com.enderio.enderio.content.capacitors.CapacitorItem;
import com.cysaza.enderio_evolution.config.ServerConfig;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

import org.jetbrains.annotations.Nullable;

public class UndyingTotemCapacitorItem extends CapacitorItem implements ICapacitorExtension {

    public UndyingTotemCapacitorItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns a level-only CapacitorData with an empty modifier map. The level depends only on the
     * stack's Efficiency level and the current config, so it is recomputed on every call.
     */
    @Nullable
    public CapacitorData getCapacitorData(ItemStack stack, HolderLookup.Provider registries) {
        final HolderLookup.RegistryLookup<Enchantment> enchantmentRegistry = registries.lookupOrThrow(Registries.ENCHANTMENT);
        final int efficiencyLevel = stack.getEnchantmentLevel(enchantmentRegistry.getOrThrow(Enchantments.EFFICIENCY));

        float baseLevel;

        // Custom Mathematical Scaling
        if (ServerConfig.ENABLE_CUSTOM_TOTEM_MATH.get()) {
            // Capped by TOTEM_MAX_ENCHANT_LIMIT
            final int maxLimit = ServerConfig.TOTEM_MAX_ENCHANT_LIMIT.get();
            final double configBase = ServerConfig.TOTEM_BASE_LEVEL.get();
            final double scale = ServerConfig.TOTEM_LEVEL_INCREMENT.get();

            // A limit of -1 means no cap. With a limit of 3, for example, an Efficiency V stack
            // counts as level 3.
            int effectiveEfficiency = efficiencyLevel;
            if (maxLimit != -1 && efficiencyLevel > maxLimit) {
                effectiveEfficiency = maxLimit;
            }

            // The level is linear in the capped Efficiency level. With a base of 2.0 and an
            // increment of 0.5, Efficiency 3 gives 2.0 + 3 * 0.5 = 3.5.
            baseLevel = (float) (configBase + effectiveEfficiency * scale);

        } else {
            // Fixed breakpoints
            if (efficiencyLevel <= 1) {
                // Efficiency 0 or 1 gives 3.5, Efficiency 2 or 3 gives 4.5, and Efficiency 4 or
                // higher gives 6.0.
                baseLevel = 3.5F;
            } else if (efficiencyLevel <= 3) {
                baseLevel = 4.5F;
            } else {
                baseLevel = 6.0F;
            }
        }

        return new CapacitorData(baseLevel, Map.of());
    }

    @Override
    public void onMachineUsed(ItemStack capacitorStack, ServerLevel level) {
        final HolderLookup.RegistryLookup<Enchantment> enchantments = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        final int unbreakingLevel = capacitorStack.getEnchantmentLevel(enchantments.getOrThrow(Enchantments.UNBREAKING));

        int effectiveUnbreaking = unbreakingLevel;
        float expectedDurability;

        if (ServerConfig.ENABLE_CUSTOM_TOTEM_MATH.get()) {
            // Capped by TOTEM_MAX_UNBREAKING_LIMIT
            final int maxUnbreaking = ServerConfig.TOTEM_MAX_UNBREAKING_LIMIT.get();
            if (maxUnbreaking != -1 && effectiveUnbreaking > maxUnbreaking) {
                effectiveUnbreaking = maxUnbreaking;
            }
            // The config increment is a percentage, so 20 becomes 0.2. Unbreaking 3 then gives a
            // durability of 1.6 and a consume chance of 1 / 1.6 = 0.625.
            final float currentIncrement = (float) (ServerConfig.TOTEM_UNBREAKING_INCREMENT.get() / 100.0);
            expectedDurability = 1.0F + effectiveUnbreaking * currentIncrement;
        } else {
            // Capped at 3
            effectiveUnbreaking = Math.min(unbreakingLevel, 3);
            expectedDurability = 1.0F + effectiveUnbreaking * 0.133333F;
        }

        // Chance to consume one durability point
        float consumeChance = 1.0F / expectedDurability;

        // Fixed consume chances per Unbreaking level when custom scaling is off
        if (!ServerConfig.ENABLE_CUSTOM_TOTEM_MATH.get()) {
            // A fixed table replaces the reciprocal. Unbreaking 0 always consumes, levels 1 to 3
            // use the listed chances, and higher levels were already clamped to 3 above.
            consumeChance = 1.0F;
            if (effectiveUnbreaking == 1) consumeChance = 0.884F;
            if (effectiveUnbreaking == 2) consumeChance = 0.787F;
            if (effectiveUnbreaking == 3) consumeChance = 0.714F;
        }

        // nextFloat returns a value in [0, 1), so a chance of 1.0 or more always wears the item.
        if (level.getRandom().nextFloat() <= consumeChance) {
            final int currentDamage = capacitorStack.getDamageValue();
            final int maxDamage = capacitorStack.getMaxDamage();
            // When the next point would reach max damage, one item is removed from the stack and
            // the damage is reset. Any remaining items therefore start fresh instead of inheriting
            // the wear.
            if (currentDamage + 1 >= maxDamage) {
                capacitorStack.shrink(1);
                capacitorStack.setDamageValue(0);
            } else {
                capacitorStack.setDamageValue(currentDamage + 1);
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> builder, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, display, builder, tooltipFlag);
        builder.accept(Component.translatable("item.enderio_evolution.undying_totem_capacitor.desc")
                .withStyle(ChatFormatting.GOLD));

        // Dynamic Math Tooltip
        if (!ServerConfig.ENABLE_CUSTOM_TOTEM_MATH.get() || ServerConfig.TOTEM_MAX_ENCHANT_LIMIT.get() != -1) {
            builder.accept(Component.translatable("item.enderio_evolution.undying_totem_capacitor.math1"));
        }
        if (!ServerConfig.ENABLE_CUSTOM_TOTEM_MATH.get() || ServerConfig.TOTEM_MAX_UNBREAKING_LIMIT.get() != -1) {
            builder.accept(Component.translatable("item.enderio_evolution.undying_totem_capacitor.math2"));
        }

        builder.accept(Component.translatable("item.enderio_evolution.undying_totem_capacitor.math3"));
        builder.accept(Component.translatable("item.enderio_evolution.undying_totem_capacitor.quirk"));
    }
}
