// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.content.machines.gui.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Shows the machine's energy, or that it has no capacitor. */
public class NewCapacitorEnergyWidget implements Renderable {
    private final int x;
    private final int y;
    private final Supplier<? extends EnergyHandler> energy;
    private final BooleanSupplier capacitorInstalled;

    public NewCapacitorEnergyWidget(int x, int y, Supplier<? extends EnergyHandler> energy, BooleanSupplier capacitorInstalled) {
        this.x = x;
        this.y = y;
        this.energy = energy;
        this.capacitorInstalled = capacitorInstalled;
    }

    /**
     * Writes the energy as a line of text, unlike EnderIO's widget, which draws a filled energy
     * bar.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        EnergyHandler handler = energy.get();
        graphics.text(null, capacitorInstalled.getAsBoolean()
                ? "energy " + handler.getAmountAsLong() + " / " + handler.getCapacityAsLong()
                : "energy: no capacitor", x, y, 0xFFFFFFFF, false);
    }
}
