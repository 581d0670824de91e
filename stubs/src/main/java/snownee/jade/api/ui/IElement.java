// Stand-in for Jade, not its code.
package snownee.jade.api.ui;

/** One piece of a tooltip line. */
public interface IElement {
}
