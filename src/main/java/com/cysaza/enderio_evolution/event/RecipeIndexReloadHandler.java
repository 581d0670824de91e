package com.cysaza.enderio_evolution.event;

import com.cysaza.enderio_evolution.common.blockentity.base.RecipeLookupIndex;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

@EventBusSubscriber(modid = "enderio_evolution")
public class RecipeIndexReloadHandler {

    /**
     * 监听资源重载事件。
     */
    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        // 在资源重载时标记所有 RecipeLookupIndex 为 dirty，下次访问时重建
        RecipeLookupIndex.markAllDirty();
    }
}
