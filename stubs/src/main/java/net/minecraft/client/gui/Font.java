// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** The GUI font; the stand-in measures every character as 6 pixels wide. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
