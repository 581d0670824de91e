// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.content.machines.gui.widget;

import com.enderio.enderio.content.machines.powered_spawner.PoweredSpawnerMode;

import net.minecraft.network.chat.Component;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** A 16x16 button that shows the spawner's mode and moves it to the next one when pressed. */
public class PoweredSpawnerModeWidget extends EnumModeWidget<PoweredSpawnerMode> {
    public PoweredSpawnerModeWidget(int x, int y, Supplier<PoweredSpawnerMode> getter, Consumer<PoweredSpawnerMode> setter, Component title) {
        super(x, y, PoweredSpawnerMode.values(), getter, setter, title);
    }
}
