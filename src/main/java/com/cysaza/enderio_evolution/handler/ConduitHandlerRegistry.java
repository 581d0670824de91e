package com.cysaza.enderio_evolution.handler;

import java.util.List;

/**
 * The conduit handlers the memory card asks, in order.
 */
public class ConduitHandlerRegistry {
    /**
     * Built once and unmodifiable; the order here is the order the handlers are asked.
     */
    private static final List<IConduitHandler> HANDLERS = List.of(new ConduitBundleHandler());

    public static List<IConduitHandler> getHandlers() {
        return HANDLERS;
    }
}
