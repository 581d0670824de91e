/*
 * Lists the infinity generator tiers, each with a registry name, a base rate and a multiplier. Its
 * tooltip line shows the multiplier as an aqua value inside a gray translated line.
 */
package com.cysaza.enderio_evolution.util.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Infinity generator tiers: the base rate in RF/t and the multiplier it is scaled by.
 */
public enum InfinityGeneratorDef implements ITooltipProvider {
    CRYSTALLINE("crystalline_infinity_generator", 40, 5),
    STELLAR("stellar_infinity_generator", 40, 10);

    public final String name;
    public final int baseRate;
    public final int multiplier;

    InfinityGeneratorDef(String name, int baseRate, int multiplier) {
        this.name = name;
        this.baseRate = baseRate;
        this.multiplier = multiplier;
    }

    @Override
    public void addHoverText(ItemStack stack, List<Component> tooltipComponents) {
        // Only the multiplier is filled into the line: CRYSTALLINE shows 5 and STELLAR shows 10.
        // Their shared base rate of 40 does not appear.
        tooltipComponents.add(Component.translatable("tooltip.enderio_evolution.infinity_generator.multiplier",
                Component.literal(String.valueOf(multiplier)).withStyle(ChatFormatting.AQUA)
        ).withStyle(ChatFormatting.GRAY));
    }
}
