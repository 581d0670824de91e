// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.foundation.widgets.ioconfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.core.BlockPos;

import java.util.List;

/** The overlay where a player sets a machine's side modes; shown while its button is on. */
public class IOConfigOverlay implements Renderable {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final List<BlockPos> blocks;
    private boolean visible;

    public IOConfigOverlay(int x, int y, int width, int height, List<BlockPos> blocks) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.blocks = List.copyOf(blocks);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // This stub only writes the block list as text while visible and handles no mouse input,
        // unlike EnderIO's overlay, where a player clicks a machine's sides to set their modes.
        if (visible) {
            graphics.text(null, "io config of " + blocks, x, y, 0xFFFFFFFF, false);
        }
    }
}
