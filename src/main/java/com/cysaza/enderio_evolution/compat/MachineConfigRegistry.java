/*
 * Keeps one static, ordered list of machine config handlers. The native one is always added first,
 * then Mekanism and Industrial Foregoing handlers only when those mods are loaded.
 */
package com.cysaza.enderio_evolution.compat;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.ModList;

/**
 * 机器配置处理器注册表
 * 负责注册和管理所有机器配置处理器
 */
public class MachineConfigRegistry {

    private static final List<IMachineConfigHandler> HANDLERS = new ArrayList<>();

    public static void init() {
        // 注册原版 EIO 处理器
        HANDLERS.add(new NativeEIOConfigHandler());
        if (ModList.get().isLoaded("mekanism")) {
            HANDLERS.add(new MekanismConfigHandler());
        }
        if (ModList.get().isLoaded("industrialforegoing")) {
            HANDLERS.add(new IFConfigHandler());
        }
    }

    /**
     * Returns the list object itself, not a copy.
     */
    public static List<IMachineConfigHandler> getHandlers() {
        return HANDLERS;
    }
}
