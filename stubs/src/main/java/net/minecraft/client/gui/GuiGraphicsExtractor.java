// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;

/** Collects what a screen asks to draw. Nothing is rendered; each call is recorded as a line. */
public class GuiGraphicsExtractor {
    public final List<String> drawn = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        // Unlike the game's blit, which uses textureWidth and textureHeight to scale the UV
        // coordinates, this stub ignores them and records u and v cut to whole numbers.
        drawn.add("blit " + texture + " at " + x + "," + y + " uv " + (int) u + "," + (int) v + " size " + width + "x" + height);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        drawn.add("sprite " + sprite + " at " + x + "," + y + " size " + width + "x" + height);
    }

    public void fill(RenderPipeline pipeline, int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + x1 + "," + y1 + " to " + x2 + "," + y2 + " color " + Integer.toHexString(color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add("text \"" + text + "\" at " + x + "," + y);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawn.add("text " + text + " at " + x + "," + y);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        drawn.add("tooltip " + lines);
    }

    public void item(net.minecraft.world.item.ItemStack stack, int x, int y) {
        drawn.add("item " + stack + " at " + x + "," + y);
    }

    /** What is drawn after this goes above what was drawn before. */
    public void nextStratum() {
        drawn.add("next stratum");
    }
}
