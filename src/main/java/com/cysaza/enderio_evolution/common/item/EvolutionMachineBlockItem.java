/*
 * Defines the block item of a machine. After the normal hover text, it asks an optional tooltip
 * provider for extra lines and adds them in the order the provider gave.
 */
package com.cysaza.enderio_evolution.common.item;

import com.cysaza.enderio_evolution.util.item.ITooltipProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * Block item of a machine; its tooltip adds the lines of the machine's def, none when it has no
 * tooltip provider.
 */
public class EvolutionMachineBlockItem extends BlockItem {
    /**
     * This may be null, and then the item shows only the normal hover text.
     */
    private final ITooltipProvider tooltipProvider;

    public EvolutionMachineBlockItem(Block block, Properties properties, ITooltipProvider tooltipProvider) {
        super(block, properties);
        this.tooltipProvider = tooltipProvider;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> builder, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, display, builder, tooltipFlag);
        // A missing provider is checked before any list is built, so such items get no extra
        // lines.
        if (tooltipProvider == null) {
            return;
        }
        // The provider fills a list, and those lines are then passed to the builder in order,
        // after the lines the superclass added.
        List<Component> lines = new ArrayList<>();
        tooltipProvider.addHoverText(stack, lines);
        lines.forEach(builder);
    }
}
