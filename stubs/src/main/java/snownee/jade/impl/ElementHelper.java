// Stand-in for Jade, not its code.
package snownee.jade.impl;

import net.minecraft.network.chat.Component;

import snownee.jade.api.ui.BoxStyle;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.IElementHelper;
import snownee.jade.api.ui.ProgressStyle;

/** Jade's element factory: the elements only record what they were given. */
public final class ElementHelper implements IElementHelper {
    public static final ElementHelper INSTANCE = new ElementHelper();

    private ElementHelper() {
    }

    @Override
    public ProgressStyle progressStyle() {
        return new ProgressStyle();
    }

    /**
     * Ignores canDecrease, which Jade's element uses.
     */
    @Override
    public IElement progress(float progress, Component text, ProgressStyle style, BoxStyle boxStyle, boolean canDecrease) {
        return new ProgressElement(progress, text, style, boxStyle);
    }
}
