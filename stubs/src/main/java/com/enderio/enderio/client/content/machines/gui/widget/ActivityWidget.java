// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.content.machines.gui.widget;

import com.enderio.enderio.foundation.state.MachineState;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;

import java.util.Set;
import java.util.function.Supplier;

/** Shows the machine's states. */
public class ActivityWidget implements Renderable {
    private final int x;
    private final int y;
    private final Supplier<Set<MachineState>> states;

    public ActivityWidget(int x, int y, Supplier<Set<MachineState>> states, boolean showTooltip) {
        this.x = x;
        this.y = y;
        this.states = states;
    }

    /**
     * Writes the set of states as text, unlike EnderIO's widget, which draws an icon for the
     * machine's state.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(null, "states " + states.get(), x, y, 0xFFFFFFFF, false);
    }
}
