/*
 * Defines five powered spawner tiers chained through prevTier, from BASIC, which has no
 * predecessor, up to STELLAR. Each tier carries a registry name, a second display name, the
 * MaterialDef it is tied to, a multiplier and a tier level. Through IMachineTier the multiplier
 * replaces the default base multiplier of 1. Every tier shows the same two gray tooltip lines.
 */
package com.cysaza.enderio_evolution.util.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public enum SpawnerDef implements IModDefinition, ITooltipProvider, IMachineTier {
    /**
     * Each prevTier names a constant declared above it, which Java allows because earlier
     * constants are already built. BASIC's prevTier is null, so any walk down the chain must stop
     * there.
     */
    BASIC("basic_powered_spawner", "基础强化刷怪笼", MaterialDef.CONSTRUCTION_ALLOY_INGOT, null, 2, 1),
    ADVANCED("vivid_alloy_powered_spawner", "生动合金强化刷怪笼", MaterialDef.VIVID_ALLOY_INGOT, BASIC, 3, 2),
    CRYSTALLINE("crystalline_alloy_powered_spawner", "晶化合金强化刷怪笼", MaterialDef.CRYSTALLINE_ALLOY_INGOT, ADVANCED, 5, 3),
    MELODIC("melodic_alloy_powered_spawner", "旋律合金强化刷怪笼", MaterialDef.MELODIC_ALLOY_INGOT, CRYSTALLINE, 7, 4),
    STELLAR("stellar_alloy_powered_spawner", "恒星合金强化刷怪笼", MaterialDef.STELLAR_ALLOY_INGOT, MELODIC, 10, 5);

    public final String name;
    public final String zhName;
    public final MaterialDef material;
    @Nullable
    public final SpawnerDef prevTier;
    public final int multiplier;
    public final int tierLevel;

    SpawnerDef(String name, String zhName, MaterialDef material, @Nullable SpawnerDef prevTier, int multiplier, int tierLevel) {
        this.name = name;
        this.zhName = zhName;
        this.material = material;
        this.prevTier = prevTier;
        this.multiplier = multiplier;
        this.tierLevel = tierLevel;
    }

    @Override
    public String getRegistryName() {
        return name;
    }

    @Override
    public String getZhName() {
        return zhName;
    }

    @Override
    public int getTierLevel() {
        return tierLevel;
    }

    @Override
    public int getBaseMultiplier() {
        return multiplier;
    }

    @Override
    public void addHoverText(ItemStack stack, List<Component> tooltipComponents) {
        tooltipComponents.add(Component.translatable("tooltip.enderio_evolution.spawner.desc1").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.enderio_evolution.spawner.desc2").withStyle(ChatFormatting.GRAY));
    }
}
