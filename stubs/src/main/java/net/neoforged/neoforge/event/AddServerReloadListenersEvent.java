// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.event;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Posted on the game bus each time the server's data packs load, so mods can add reload
 * listeners; they run after the game's own, in the order added.
 */
public class AddServerReloadListenersEvent extends Event {
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public AddServerReloadListenersEvent(Map<Identifier, PreparableReloadListener> gameListeners) {
        listeners.putAll(gameListeners);
    }

    public void addListener(Identifier key, PreparableReloadListener listener) {
        listeners.put(key, listener);
    }

    /** Every listener of this reload, the game's first. */
    public List<PreparableReloadListener> getListeners() {
        return List.copyOf(listeners.values());
    }
}
