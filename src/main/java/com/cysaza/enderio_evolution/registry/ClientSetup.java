/*
 * Registers three client listeners from EndergyResurrectedClient on the mod event bus. init must
 * run before those events fire, or the listeners miss them.
 */
package com.cysaza.enderio_evolution.registry;

import com.cysaza.enderio_evolution.EndergyResurrectedClient;

import net.neoforged.bus.api.IEventBus;

/**
 * 客户端初始化入口。
 * <p>
 * {@link #init(IEventBus)} 在模组事件总线上注册客户端事件监听器。
 */
public class ClientSetup {

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(EndergyResurrectedClient::onClientSetup);
        modEventBus.addListener(EndergyResurrectedClient::registerScreens);
        modEventBus.addListener(EndergyResurrectedClient::registerBERs);
    }
}
