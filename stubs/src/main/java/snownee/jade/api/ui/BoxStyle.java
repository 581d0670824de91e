// Stand-in for Jade, not its code.
package snownee.jade.api.ui;

/** The frame drawn around an element. */
public record BoxStyle(String name) {
    private static final BoxStyle NESTED = new BoxStyle("nested");

    public static BoxStyle getNestedBox() {
        return NESTED;
    }
}
