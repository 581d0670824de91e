// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.foundation.widgets;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import java.util.function.Supplier;

/** Draws the part of a sprite that the progress fills, from the bottom up or from left to right. */
public class NewProgressWidget implements Renderable {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Identifier sprite;
    private final Supplier<Float> progress;
    private boolean leftToRight;

    private NewProgressWidget(int x, int y, int width, int height, Identifier sprite, Supplier<Float> progress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.sprite = sprite;
        this.progress = progress;
    }

    public static NewProgressWidget bottomUp(int x, int y, int width, int height, Identifier sprite, Supplier<Float> progress, boolean tooltip) {
        return new NewProgressWidget(x, y, width, height, sprite, progress);
    }

    public static NewProgressWidget leftRight(int x, int y, int width, int height, Identifier sprite, Supplier<Float> progress, boolean tooltip) {
        NewProgressWidget widget = new NewProgressWidget(x, y, width, height, sprite, progress);
        widget.leftToRight = true;
        return widget;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (leftToRight) {
            int filled = (int) (width * Math.clamp(progress.get(), 0f, 1f));
            if (filled > 0) {
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, filled, height);
            }
            return;
        }
        int filled = (int) (height * Math.clamp(progress.get(), 0f, 1f));
        if (filled > 0) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y + height - filled, width, filled);
        }
    }
}
