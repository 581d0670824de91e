// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.content.machines.gui.widget;

import com.enderio.enderio.content.machines.alloy.AlloySmelterMode;

import net.minecraft.network.chat.Component;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** A 16x16 button that shows the smelter's mode and moves it to the next one when pressed. */
public class AlloySmelterModeWidget extends EnumModeWidget<AlloySmelterMode> {
    public AlloySmelterModeWidget(int x, int y, Supplier<AlloySmelterMode> getter, Consumer<AlloySmelterMode> setter, Component title) {
        super(x, y, AlloySmelterMode.values(), getter, setter, title);
    }
}
