// Stand-in for the Minecraft host, not its code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

/** A button drawn with a sprite. */
public class ImageButton extends AbstractButton {
    private final WidgetSprites sprites;
    private final Button.OnPress onPress;

    public ImageButton(int x, int y, int width, int height, WidgetSprites sprites, Button.OnPress onPress) {
        super(x, y, width, height, Component.empty());
        this.sprites = sprites;
        this.onPress = onPress;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        onPress.onPress(this);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The game also picks a focused sprite when the button is hovered or focused; this stub
        // chooses only by active.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, active ? sprites.enabled() : sprites.disabled(), getX(), getY(), width, height);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
