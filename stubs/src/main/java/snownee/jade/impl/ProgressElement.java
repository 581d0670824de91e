// Stand-in for Jade, not its code.
package snownee.jade.impl;

import net.minecraft.network.chat.Component;

import snownee.jade.api.ui.BoxStyle;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.ProgressStyle;

/** A progress bar with its text, as a tooltip records it. */
public record ProgressElement(float progress, Component text, ProgressStyle style, BoxStyle boxStyle) implements IElement {
    @Override
    public String toString() {
        return "progress " + progress + " \"" + text.getString() + "\" " + text + " colour " + Integer.toHexString(style.color())
                + "/" + Integer.toHexString(style.color2()) + " in " + boxStyle.name() + " box";
    }
}
