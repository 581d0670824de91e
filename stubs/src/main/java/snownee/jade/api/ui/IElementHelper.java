// Stand-in for Jade, not its code.
package snownee.jade.api.ui;

import net.minecraft.network.chat.Component;

import snownee.jade.impl.ElementHelper;

/** Makes tooltip elements. */
public interface IElementHelper {
    static IElementHelper get() {
        return ElementHelper.INSTANCE;
    }

    ProgressStyle progressStyle();

    IElement progress(float progress, Component text, ProgressStyle style, BoxStyle boxStyle, boolean canDecrease);
}
