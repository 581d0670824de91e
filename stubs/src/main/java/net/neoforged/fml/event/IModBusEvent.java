// Stand-in for NeoForge's loader (host), not its code.
package net.neoforged.fml.event;

/** Marks events posted on a mod's own bus. */
public interface IModBusEvent {
}
