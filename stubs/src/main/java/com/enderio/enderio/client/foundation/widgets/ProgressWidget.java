// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.foundation.widgets;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import java.util.function.Supplier;

/** Progress drawn from a part of a texture. */
public final class ProgressWidget {
    private ProgressWidget() {
    }

    /** Fills the texture part at u, v from the left by the progress. */
    public static class LeftRight implements Renderable {
        private final Identifier texture;
        private final Supplier<Float> progress;
        private final int x;
        private final int y;
        private final int width;
        private final int height;
        private final int u;
        private final int v;

        public LeftRight(Identifier texture, Supplier<Float> progress, int x, int y, int width, int height, int u, int v) {
            this.texture = texture;
            this.progress = progress;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.u = u;
            this.v = v;
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            int filled = (int) (width * Math.clamp(progress.get(), 0f, 1f));
            if (filled > 0) {
                graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, filled, height, 256, 256);
            }
        }
    }
}
