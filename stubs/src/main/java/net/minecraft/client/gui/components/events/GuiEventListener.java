// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.gui.components.events;

/** A part of a screen that takes input. */
public interface GuiEventListener {
}
