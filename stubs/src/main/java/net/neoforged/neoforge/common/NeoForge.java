// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    private NeoForge() {
    }

    /** The game bus: world and player events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
