// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.foundation.widgets;

import com.enderio.enderio.foundation.fluid.FluidStorageInfo;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;

import java.util.function.Supplier;

/** Shows the experience a tank holds and the level a craft needs. */
public class ExperienceCraftingWidget implements Renderable {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Supplier<FluidStorageInfo> tank;
    private final Supplier<Integer> requiredLevel;

    public ExperienceCraftingWidget(int x, int y, int width, int height, Supplier<FluidStorageInfo> tank, Supplier<Integer> requiredLevel) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.tank = tank;
        this.requiredLevel = requiredLevel;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        FluidStorageInfo info = tank.get();
        graphics.text(null, "experience " + info.contents() + " / " + info.capacity() + " mB, needs level " + requiredLevel.get(), x, y, 0xFFFFFFFF, false);
    }
}
