package com.cysaza.enderio_evolution.event;

import com.cysaza.enderio_evolution.common.blockentity.base.RecipeLookupIndex;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;

@EventBusSubscriber(modid = "enderio_evolution")
public class RecipeIndexReloadHandler {

    /**
     * 监听资源重载事件。
     */
    @SubscribeEvent
    public static void onAddReloadListener(AddServerReloadListenersEvent event) {
        // 在资源重载时标记所有 RecipeLookupIndex 为 dirty，下次访问时重建
        event.addListener(Identifier.fromNamespaceAndPath("enderio_evolution", "recipe_index"), (ResourceManagerReloadListener) manager -> RecipeLookupIndex.markAllDirty());
    }
}
