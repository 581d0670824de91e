/*
 * Rewrites tooltips for this mod's conduit items and for EnderIO's energy_conduit into a short
 * transfer-rate line. The hovered item is matched against CONDUIT_ITEMS to find its ConduitDef; on
 * a match most lines after the first are removed and one line chosen by the def's type string is
 * inserted right after the first line. The base energy conduit gets the same treatment with a
 * fixed figure.
 */
package com.cysaza.enderio_evolution.event;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.util.item.ConduitDef;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * 为自定义导管物品添加传输速率 tooltip。
 */
@EventBusSubscriber(modid = "enderio_evolution", value = Dist.CLIENT)
public class ConduitTooltipHandler {

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        Item item = event.getItemStack().getItem();
        Identifier itemRegName = BuiltInRegistries.ITEM.getKey(item);
        // Items with no registry key are left alone.
        if (itemRegName == null) return;

        ConduitDef activeDef = null;
        // Linear scan in which the first def whose item matches wins, and defs absent from
        // CONDUIT_ITEMS are skipped.
        for (ConduitDef def : ConduitDef.values()) {
            if (EnderIOEvolution.CONDUIT_ITEMS.containsKey(def)) {
                if (EnderIOEvolution.CONDUIT_ITEMS.get(def).get() == item) {
                    activeDef = def;
                    break;
                }
            }
        }

        List<Component> tooltip = event.getToolTip();
        
        if (activeDef != null) {
            // Cleaning runs before the insert, so the new line cannot itself be filtered out.
            cleanVanillaTooltips(tooltip);
            if (activeDef.type.equals("enderio:item")) {
                // Grouped with commas under Locale.US, so 1234 shows as 1,234, while ticks per
                // cycle stay plain.
                Component coloredTransfer = Component.literal(String.format(Locale.US, "%,d", activeDef.transferRate)).withStyle(ChatFormatting.AQUA);
                Component coloredTicks = Component.literal(String.valueOf(activeDef.ticksPerCycle)).withStyle(ChatFormatting.AQUA);
                // Index 1 puts the line right below the first line, which cleanVanillaTooltips
                // never removes.
                tooltip.add(1, Component.translatable("tooltip.enderio_evolution.conduit.item_transfer", coloredTransfer, coloredTicks).withStyle(ChatFormatting.GRAY));
            } else if (activeDef.type.equals("enderio:energy")) {
                Component coloredTransfer;
                // A rate at or above Integer.MAX_VALUE is shown with the infinite text instead of
                // a number.
                if (activeDef.transferRate >= Integer.MAX_VALUE) {
                    coloredTransfer = Component.translatable("tooltip.enderio_evolution.conduit.infinite").withStyle(ChatFormatting.AQUA);
                } else {
                    coloredTransfer = Component.literal(String.format(Locale.US, "%,d", activeDef.transferRate)).withStyle(ChatFormatting.AQUA);
                }
                tooltip.add(1, Component.translatable("tooltip.enderio_evolution.conduit.energy_transfer", coloredTransfer).withStyle(ChatFormatting.GRAY));
            } else {
                Component coloredTransfer;
                if (activeDef.transferRate >= Integer.MAX_VALUE) {
                    coloredTransfer = Component.translatable("tooltip.enderio_evolution.conduit.infinite").withStyle(ChatFormatting.AQUA);
                } else {
                    coloredTransfer = Component.literal(String.format(Locale.US, "%,d", activeDef.transferRate)).withStyle(ChatFormatting.AQUA);
                }
                tooltip.add(1, Component.translatable("tooltip.enderio_evolution.conduit.fluid_transfer", coloredTransfer).withStyle(ChatFormatting.GRAY));
            }
        } else if (itemRegName.getNamespace().equals("enderio") && itemRegName.getPath().equals("energy_conduit")) {
            cleanVanillaTooltips(tooltip);
            Component coloredTransfer = Component.literal(String.format(Locale.US, "%,d", 192200)).withStyle(ChatFormatting.AQUA);
            tooltip.add(1, Component.translatable("tooltip.enderio_evolution.conduit.energy_transfer", coloredTransfer).withStyle(ChatFormatting.GRAY));
        }
    }

    private static void cleanVanillaTooltips(List<Component> tooltip) {
        // Walks backwards so removals do not shift lines still to be checked, and stops above
        // index 0 so the first line is always kept.
        for (int i = tooltip.size() - 1; i >= 1; i--) {
            String rawText = tooltip.get(i).getString();
            // A line survives only if its text contains enderio_evolution:, enderio: or NBT; every
            // other line is dropped.
            if (!rawText.contains("enderio_evolution:") && !rawText.contains("enderio:") && !rawText.contains("NBT")) {
                tooltip.remove(i);
            }
        }
    }
}
