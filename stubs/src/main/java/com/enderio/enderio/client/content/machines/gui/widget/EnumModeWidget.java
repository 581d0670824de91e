// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.content.machines.gui.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** A 16x16 button that shows a machine's mode and moves it to the next one when pressed. */
abstract class EnumModeWidget<E extends Enum<E>> extends AbstractButton {
    private final E[] values;
    private final Supplier<E> getter;
    private final Consumer<E> setter;

    EnumModeWidget(int x, int y, E[] values, Supplier<E> getter, Consumer<E> setter, Component title) {
        super(x, y, 16, 16, title);
        this.values = values;
        this.getter = getter;
        this.setter = setter;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        setter.accept(values[(getter.get().ordinal() + 1) % values.length]);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(null, "mode " + getter.get(), getX(), getY(), 0xFFFFFFFF, false);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
