// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.foundation.widgets;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import java.util.function.Supplier;

/** Draws the part of a sprite that the progress fills, from the bottom up or from the left; nothing while hidden. */
public class NewProgressWidget implements Renderable {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Identifier sprite;
    private final Supplier<Float> progress;
    private final boolean horizontal;
    public boolean visible = true;

    private NewProgressWidget(int x, int y, int width, int height, Identifier sprite, Supplier<Float> progress, boolean horizontal) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.sprite = sprite;
        this.progress = progress;
        this.horizontal = horizontal;
    }

    public static NewProgressWidget bottomUp(int x, int y, int width, int height, Identifier sprite, Supplier<Float> progress, boolean tooltip) {
        return new NewProgressWidget(x, y, width, height, sprite, progress, false);
    }

    public static NewProgressWidget leftRight(int x, int y, int width, int height, Identifier sprite, Supplier<Float> progress, boolean tooltip) {
        return new NewProgressWidget(x, y, width, height, sprite, progress, true);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        float part = Math.clamp(progress.get(), 0f, 1f);
        if (horizontal) {
            int filled = (int) (width * part);
            if (filled > 0) {
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, filled, height);
            }
            return;
        }
        int filled = (int) (height * part);
        if (filled > 0) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y + height - filled, width, filled);
        }
    }
}
