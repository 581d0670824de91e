// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    private static final RenderType DEBUG_FILLED_BOX = new RenderType("debug_filled_box");

    private RenderTypes() {
    }

    public static RenderType debugFilledBox() {
        return DEBUG_FILLED_BOX;
    }
}
