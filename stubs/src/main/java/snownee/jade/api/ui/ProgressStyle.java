// Stand-in for Jade, not its code.
package snownee.jade.api.ui;

/** How a progress bar is filled: its colour and the colour of its lower half. */
public final class ProgressStyle {
    private int color = 0xFFFFFFFF;
    private int color2 = 0xFFFFFFFF;

    public ProgressStyle color(int color, int color2) {
        this.color = color;
        this.color2 = color2;
        return this;
    }

    public int color() {
        return color;
    }

    public int color2() {
        return color2;
    }
}
