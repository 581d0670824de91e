/*
 * Defines five sag mill tiers, each made from its own alloy ingot and linked to the tier below
 * through prevTier. Each tier has a registry name and a Chinese name, returned through
 * IModDefinition. It also has a parallel count that the ITooltipProvider hook shows against a base
 * of 1.
 */
package com.cysaza.enderio_evolution.util.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public enum SagMillDef implements IModDefinition, ITooltipProvider {

    /**
     * Only this tier has no prevTier; each later constant points to the one declared just above
     * it. Following prevTier from STELLAR_ALLOY therefore visits counts 10, 7, 5, 3 and 2, then
     * ends at null.
     */
    CONSTRUCTION_ALLOY("basic_sag_mill", "基础磨粉机", MaterialDef.CONSTRUCTION_ALLOY_INGOT, null, 2),
    VIVID_ALLOY("vivid_alloy_sag_mill", "生动合金磨粉机", MaterialDef.VIVID_ALLOY_INGOT, CONSTRUCTION_ALLOY, 3),
    CRYSTALLINE_ALLOY("crystalline_alloy_sag_mill", "晶化合金磨粉机", MaterialDef.CRYSTALLINE_ALLOY_INGOT, VIVID_ALLOY, 5),
    MELODIC_ALLOY("melodic_alloy_sag_mill", "旋律合金磨粉机", MaterialDef.MELODIC_ALLOY_INGOT, CRYSTALLINE_ALLOY, 7),
    STELLAR_ALLOY("stellar_alloy_sag_mill", "恒星合金磨粉机", MaterialDef.STELLAR_ALLOY_INGOT, MELODIC_ALLOY, 10);

    public final String name;
    public final String zhName;

    public final MaterialDef material;
    /**
     * Null only for CONSTRUCTION_ALLOY; an enum constant can only name constants declared before
     * it, so the chain always points downward.
     */
    @Nullable
    public final SagMillDef prevTier;

    public final int parallelCount;

    SagMillDef(String name, String zhName, MaterialDef material, @Nullable SagMillDef prevTier, int parallelCount) {
        this.name = name;
        this.zhName = zhName;

        this.material = material;
        this.prevTier = prevTier;

        this.parallelCount = parallelCount;
    }

    @Override
    public String getRegistryName() { return this.name; }

    @Override
    public String getZhName() { return this.zhName; }

    @Override
    public void addHoverText(ItemStack stack, List<Component> tooltipComponents) {
        // Adds one gray line with the first argument fixed at "1" and the second set to this
        // tier's count, for example "5" for CRYSTALLINE_ALLOY; the stack is not read.
        tooltipComponents.add(Component.translatable("tooltip.enderio_evolution.sag_mill.parallel_count",
                Component.literal("1").withStyle(ChatFormatting.AQUA),
                Component.literal(String.valueOf(parallelCount)).withStyle(ChatFormatting.AQUA)
        ).withStyle(ChatFormatting.GRAY));
    }
}
