// Stand-in for Jade, not its code.
package snownee.jade.api;

import snownee.jade.api.ui.IElement;

/** The lines of a Jade tooltip. */
public interface ITooltip {
    void add(IElement element);
}
