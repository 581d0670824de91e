// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.machines;

import net.minecraft.network.chat.Component;

/**
 * This stub holds only a few of EnderIO's machine GUI texts, as fixed translatable components.
 */
public final class MachinesLang {
    private MachinesLang() {
    }

    public static final Component ALLOY_SMELTER_MODE = Component.translatable("gui.enderio.alloy_smelter.mode");
    public static final Component GENERATING = Component.translatable("gui.enderio.generator.generating");
    public static final Component FUEL_EFFICIENCY = Component.translatable("gui.enderio.generator.efficiency");
    public static final Component TOOLTIP_PROGRESS = Component.translatable("gui.enderio.progress");
    public static final Component VAT_TRANSFER_TANK = Component.translatable("gui.enderio.vat.transfer");
    public static final Component VAT_DUMP_TANK = Component.translatable("gui.enderio.vat.dump");
    public static final Component RANGE = Component.translatable("gui.enderio.range");
    public static final Component SHOW_RANGE = Component.translatable("gui.enderio.range.show");
    public static final Component HIDE_RANGE = Component.translatable("gui.enderio.range.hide");
    public static final Component POWERED_SPAWNER_MODE = Component.translatable("gui.enderio.powered_spawner.mode");
}
