/*
 * Lists the vat tiers. Each tier ties a registry name and a display name to the ingot material it
 * is made from, the tier it upgrades from, and a parallel-processing multiplier shown in its
 * tooltip. The tiers form one chain through prevTier, running from BASIC, which has none, up to
 * STELLAR_ALLOY.
 */
package com.cysaza.enderio_evolution.util.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public enum VatDef implements IModDefinition, ITooltipProvider {
    /**
     * A constant can only name an earlier constant as prevTier, because later constants are not
     * yet initialized when this one is constructed.
     */
    BASIC("basic_vat", "基础酿液桶", MaterialDef.CONSTRUCTION_ALLOY_INGOT, null, 2),
    ADVANCED("vivid_alloy_vat", "生动合金酿液桶", MaterialDef.VIVID_ALLOY_INGOT, BASIC, 3),
    CRYSTALLINE_ALLOY("crystalline_alloy_vat", "晶化合金酿液桶", MaterialDef.CRYSTALLINE_ALLOY_INGOT, ADVANCED, 5),
    MELODIC_ALLOY("melodic_alloy_vat", "旋律合金酿液桶", MaterialDef.MELODIC_ALLOY_INGOT, CRYSTALLINE_ALLOY, 7),
    STELLAR_ALLOY("stellar_alloy_vat", "恒星合金酿液桶", MaterialDef.STELLAR_ALLOY_INGOT, MELODIC_ALLOY, 10);

    public final String name;
    public final String zhName;
    public final MaterialDef material;
    @Nullable public final VatDef prevTier;
    public final int multiplier;

    VatDef(String name, String zhName, MaterialDef material, @Nullable VatDef prevTier, int multiplier) {
        this.name = name;
        this.zhName = zhName;
        this.material = material;
        this.prevTier = prevTier;
        this.multiplier = multiplier;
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
    public void addHoverText(ItemStack stack, List<Component> tooltipComponents) {
        // Passes the literal 1 and this tier's multiplier, both in aqua, as the two translation
        // arguments. STELLAR_ALLOY, for example, shows 1 and 10.
        tooltipComponents.add(Component.translatable("tooltip.enderio_evolution.vat.parallel_count", Component.literal("1").withStyle(ChatFormatting.AQUA), Component.literal(String.valueOf(multiplier)).withStyle(ChatFormatting.AQUA)).withStyle(ChatFormatting.GRAY));
    }
}
