/*
 * Calls RecipeLookupIndex.markAllDirty on every datapack sync event, so that recipe indexes follow
 * the server's reloaded recipes.
 */
package com.cysaza.enderio_evolution.event;

import com.cysaza.enderio_evolution.common.blockentity.base.RecipeLookupIndex;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

/**
 * With no dist given, this subscriber is registered on both client and server.
 */
@EventBusSubscriber(modid = "enderio_evolution")
public class RecipeIndexReloadHandler {

    /**
     * 监听资源重载完成后的数据包同步事件。
     */
    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // 资源重载完成、服务器已换上新配方后，标记所有 RecipeLookupIndex 为 dirty，下次访问时重建
        RecipeLookupIndex.markAllDirty();
    }
}
