// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.transfer.resource;

/** A kind of thing a handler holds amounts of, such as an item with its components. */
public interface Resource {
    boolean isEmpty();
}
