/*
 * Adds a gold italic tooltip line to Ender IO block items that carry saved data, checked on the
 * client side only. After the namespace and conduit filters, four checks run in order: container
 * contents, energy, fluid, then soul. Each later check is skipped once an earlier one has set the
 * shared flag. The line is added at most once, however many checks would have matched.
 */
package com.cysaza.enderio_evolution.event;

import com.enderio.enderio.api.soul.Soul;
import com.enderio.enderio.init.EIODataComponents;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "enderio_evolution", value = Dist.CLIENT)
public class ClientTooltipHandler {

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // An empty stack has no item to inspect, so it is dropped before the registry lookup.
        if (stack.isEmpty()) return;

        Item item = stack.getItem();
        Identifier id = BuiltInRegistries.ITEM.getKey(item);

        // Only items registered under the "enderio" namespace that are also block items go on to
        // the checks.
        if (!"enderio".equals(id.getNamespace()) || !(item instanceof BlockItem)) return;
        // The test is a substring match, so any path that merely contains "conduit" is skipped as
        // well.
        if (id.getPath().contains("conduit")) return;

        boolean hasSavedData = false;

        // 1. 检查容器内容 (箱子/物品栏)
        if (stack.has(DataComponents.CONTAINER)) {
            ItemContainerContents content = stack.get(DataComponents.CONTAINER);
            // A container component that equals EMPTY holds nothing, so a placed-and-broken empty
            // machine gets no tooltip.
            if (content != null && !content.equals(ItemContainerContents.EMPTY)) {
                hasSavedData = true;
            }
        }

        // 2. 检查能量
        if (!hasSavedData && stack.has(EIODataComponents.ENERGY)) {
            Integer energy = stack.get(EIODataComponents.ENERGY);
            // An energy value of zero, or a missing value, counts as no saved data.
            if (energy != null && energy > 0) {
                hasSavedData = true;
            }
        }

        // 3. 检查流体
        if (!hasSavedData && (stack.has(EIODataComponents.ITEM_FLUID_CONTENT) || stack.has(EIODataComponents.NAMED_FLUID_CONTENTS))) {
            // The fluid components are not inspected, so their presence alone is enough to show
            // the line.
            hasSavedData = true;
        }

        // 4. 检查 Soul Binding
        // 有 entity 才算灵魂绑定
        if (!hasSavedData && stack.has(EIODataComponents.SOUL)) {
            Soul soul = stack.get(EIODataComponents.SOUL);
            // A soul component without an entity does not count as bound.
            if (soul != null && soul.hasEntity()) {
                hasSavedData = true;
            }
        }

        if (hasSavedData) {
            event.getToolTip().add(
                Component.translatable("tooltip.enderio_evolution.contains_items")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC)
            );
        }
    }
}
