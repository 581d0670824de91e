package com.cysaza.enderio_evolution.util.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Alloy smelter tiers; multiplier is how many batches one cycle runs, before batch upgrades.
 */
public enum AlloySmelterDef implements ITooltipProvider {
    /**
     * name is the registry path of the block, item and block entity, and with "_menu" of the menu.
     * Batches per cycle rise by tier: 2, 3, 5, 7, 10.
     */
    CONSTRUCTION_ALLOY("basic_alloy_smelter", 2),
    VIVID_ALLOY("vivid_alloy_smelter", 3),
    CRYSTALLINE_ALLOY("crystalline_alloy_smelter", 5),
    MELODIC_ALLOY("melodic_alloy_smelter", 7),
    STELLAR_ALLOY("stellar_alloy_smelter", 10);

    public final String name;
    public final int multiplier;

    AlloySmelterDef(String name, int multiplier) {
        this.name = name;
        this.multiplier = multiplier;
    }

    @Override
    public void addHoverText(ItemStack stack, List<Component> tooltipComponents) {
        // Same layout as the sag mill and vat lines: a fixed "1" up to the tier's multiplier.
        tooltipComponents.add(Component.translatable("tooltip.enderio_evolution.alloy_smelter.parallel_count",
                Component.literal("1").withStyle(ChatFormatting.AQUA),
                Component.literal(String.valueOf(multiplier)).withStyle(ChatFormatting.AQUA)
        ).withStyle(ChatFormatting.GRAY));
    }
}
