// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** What a screen reader says for a widget. */
public interface NarrationElementOutput {
    void add(String type, Component text);
}
