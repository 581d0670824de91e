// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.content.machines.gui.widget;

import com.enderio.enderio.content.machines.powered_spawner.PoweredSpawnerMode;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** A 16x16 button that shows the spawner's mode and moves it to the next one when pressed. */
public class PoweredSpawnerModeWidget extends AbstractButton {
    private final Supplier<PoweredSpawnerMode> getter;
    private final Consumer<PoweredSpawnerMode> setter;

    public PoweredSpawnerModeWidget(int x, int y, Supplier<PoweredSpawnerMode> getter, Consumer<PoweredSpawnerMode> setter, Component title) {
        super(x, y, 16, 16, title);
        this.getter = getter;
        this.setter = setter;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        PoweredSpawnerMode[] values = PoweredSpawnerMode.values();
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
