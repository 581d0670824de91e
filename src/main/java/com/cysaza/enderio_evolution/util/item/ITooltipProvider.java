package com.cysaza.enderio_evolution.util.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Adds a def's lines to the tooltip of the item built from it.
 */
@FunctionalInterface
public interface ITooltipProvider {
    /**
     * Appends to the given list in place; the shown providers ignore the stack.
     */
    void addHoverText(ItemStack stack, List<Component> tooltipComponents);
}
