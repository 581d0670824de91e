// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.foundation.widgets;

import com.enderio.enderio.api.misc.RedstoneControl;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** A 16x16 button that shows the redstone control and moves it to the next one when pressed. */
public class RedstoneControlPickerWidget extends AbstractButton {
    private final Supplier<RedstoneControl> getter;
    private final Consumer<RedstoneControl> setter;

    public RedstoneControlPickerWidget(int x, int y, Supplier<RedstoneControl> getter, Consumer<RedstoneControl> setter, Component title) {
        super(x, y, 16, 16, title);
        this.getter = getter;
        this.setter = setter;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        RedstoneControl[] values = RedstoneControl.values();
        setter.accept(values[(getter.get().ordinal() + 1) % values.length]);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // This stub writes the control's name as plain text, whereas EnderIO's widget draws an
        // icon for the current redstone control.
        graphics.text(null, "redstone " + getter.get(), getX(), getY(), 0xFFFFFFFF, false);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
