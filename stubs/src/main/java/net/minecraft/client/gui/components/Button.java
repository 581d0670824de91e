// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.gui.components;

public final class Button {
    private Button() {
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(AbstractButton button);
    }
}
