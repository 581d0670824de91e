// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.foundation.widgets;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The small buttons machine screens share. */
public final class EIOCommonWidgets {
    private EIOCommonWidgets() {
    }

    /** A 16x16 button showing whether the range is shown; its label says what a press does. */
    public static AbstractButton createRange(int x, int y, Component hide, Component show, BooleanSupplier isShown, Button.OnPress onPress) {
        return button(x, y, 16, () -> isShown.getAsBoolean() ? hide : show, onPress);
    }

    /** An 8x8 button that widens the range. */
    public static AbstractButton createRangeIncrease(int x, int y, Button.OnPress onPress) {
        return button(x, y, 8, () -> Component.literal("+"), onPress);
    }

    /** An 8x8 button that narrows the range. */
    public static AbstractButton createRangeDecrease(int x, int y, Button.OnPress onPress) {
        return button(x, y, 8, () -> Component.literal("-"), onPress);
    }

    private static AbstractButton button(int x, int y, int size, Supplier<Component> label, Button.OnPress onPress) {
        return new AbstractButton(x, y, size, size, label.get()) {
            @Override
            public void onPress(InputWithModifiers input) {
                onPress.onPress(this);
            }

            @Override
            protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
                graphics.text(null, label.get(), getX(), getY(), 0xFFFFFFFF, false);
            }

            @Override
            protected void updateWidgetNarration(NarrationElementOutput output) {
                defaultButtonNarrationText(output);
            }
        };
    }
}
