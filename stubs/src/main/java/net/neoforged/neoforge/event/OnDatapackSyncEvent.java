// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

/**
 * Posted on the game bus once the server has taken the data packs it reloaded, before it sends
 * them to its players.
 */
public class OnDatapackSyncEvent extends Event {
}
