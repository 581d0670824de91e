// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.foundation.widgets;

import com.enderio.enderio.foundation.fluid.FluidStorageInfo;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;

import java.util.function.Supplier;

/** Shows a tank's contents against its capacity. */
public class FluidStackWidget implements Renderable {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Supplier<FluidStorageInfo> tank;

    public FluidStackWidget(int x, int y, int width, int height, Supplier<FluidStorageInfo> tank) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.tank = tank;
    }

    /**
     * Writes the amount as a line of text, unlike EnderIO's widget, which draws the fluid filling
     * the tank.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        FluidStorageInfo info = tank.get();
        graphics.text(null, "tank " + info.contents() + " / " + info.capacity() + " mB", x, y, 0xFFFFFFFF, false);
    }
}
