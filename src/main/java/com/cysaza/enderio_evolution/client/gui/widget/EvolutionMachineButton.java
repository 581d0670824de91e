/*
 * Fixed 26 by 28 toggle button that reads its on/off state from a supplier every frame. It draws
 * one of two regions from a shared 256 by 256 sheet and runs a callback when pressed. The tooltip
 * joins a base message with the current state and is rebuilt only when that state changes.
 */
package com.cysaza.enderio_evolution.client.gui.widget;

import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class EvolutionMachineButton extends AbstractButton {
    // 按钮与升级弹窗共用的纹理
    public static final Identifier BUTTONS_TEXTURE = Identifier.fromNamespaceAndPath("enderio_evolution", "textures/gui/screen/components/machine_buttons.png");

    /**
     * Top-left corners in BUTTONS_TEXTURE of the off-state and on-state art.
     */
    private final int inactiveU;
    private final int inactiveV;
    private final int activeU;
    private final int activeV;
    private final BooleanSupplier stateSupplier;
    private final Runnable onPressAction;
    private final Component baseTooltip;
    /**
     * State used for the current tooltip; with isFirstRender it decides when the tooltip is
     * rebuilt.
     */
    private boolean lastState;
    private boolean isFirstRender = true;

    public EvolutionMachineButton(int x, int y, int inactiveU, int inactiveV, int activeU, int activeV, 
                                  Component tooltipMessage, BooleanSupplier stateSupplier, Runnable onPressAction) {
        // The button's own message is empty; the caller's text is used only inside the tooltip.
        super(x, y, 26, 28, Component.empty());
        this.inactiveU = inactiveU;
        this.inactiveV = inactiveV;
        this.activeU = activeU;
        this.activeV = activeV;
        this.stateSupplier = stateSupplier;
        this.onPressAction = onPressAction;
        this.baseTooltip = tooltipMessage;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        boolean isActive = this.stateSupplier.getAsBoolean();
        
        // The first frame always builds the tooltip; after that it is rebuilt only when the
        // supplier's value flips, not on every frame.
        if (isFirstRender || isActive != lastState) {
            lastState = isActive;
            isFirstRender = false;
            
            Component stateText = Component.translatable(isActive ? "gui.enderio_evolution.state.on" : "gui.enderio_evolution.state.off")
                .withStyle(isActive ? ChatFormatting.GREEN : ChatFormatting.RED);
            
            // copy() leaves baseTooltip untouched, so each rebuild starts from the bare message:
            // message, newline, grey label, then the green or red state.
            Component combinedTooltip = baseTooltip.copy()
                .append("\n")
                .append(Component.translatable("gui.enderio_evolution.current_state").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(stateText);
                
            this.setTooltip(Tooltip.create(combinedTooltip));
        }

        int u = isActive ? activeU : inactiveU;
        int v = isActive ? activeV : inactiveV;
        
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, BUTTONS_TEXTURE, this.getX(), this.getY(), u, v, this.getWidth(), this.getHeight(), 256, 256);
        
        // 悬停高亮
        if (this.isHoveredOrFocused()) {
            // 0x40FFFFFF is white at alpha 64 of 255, a light tint over the whole button area.
            guiGraphics.fill(RenderPipelines.GUI, this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0x40FFFFFF);
        }
    }

    @Override
    public void onPress(InputWithModifiers input) {
        // The button keeps no state of its own; the callback changes whatever the supplier reads,
        // and the next frame draws the new state.
        this.onPressAction.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
