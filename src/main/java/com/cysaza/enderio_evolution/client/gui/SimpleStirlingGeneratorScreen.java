/*
 * Screen for a simple Stirling generator with a fixed 176 by 183 background. init adds the energy
 * gauge, the redstone mode picker, an IO config overlay and its button, and an activity light. The
 * background draws the texture and a flame whose height follows the menu's burn progress. While
 * burning, the labels centre the generation rate and fuel efficiency text and show a percent
 * tooltip over the flame.
 */
package com.cysaza.enderio_evolution.client.gui;

import com.enderio.core.common.util.TooltipUtil;
import com.enderio.enderio.client.content.machines.gui.screen.base.MachineScreen;
import com.enderio.enderio.client.content.machines.gui.widget.ActivityWidget;
import com.enderio.enderio.client.content.machines.gui.widget.NewCapacitorEnergyWidget;
import com.enderio.enderio.client.foundation.widgets.RedstoneControlPickerWidget;
import com.enderio.enderio.content.machines.MachinesLang;
import com.enderio.enderio.foundation.lang.EIOCommonLang;
import com.cysaza.enderio_evolution.common.menu.SimpleStirlingGeneratorMenu;

import java.text.DecimalFormat;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public class SimpleStirlingGeneratorScreen extends MachineScreen<SimpleStirlingGeneratorMenu> {

    /**
     * The "0" pattern prints the generation rate with no decimal places.
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("0");

    public static final Identifier BG_TEXTURE = Identifier.parse("enderio_evolution:textures/gui/screen/simple_stirling_generator.png");

    public SimpleStirlingGeneratorScreen(SimpleStirlingGeneratorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 183);
        this.inventoryLabelY = 89;
        this.shouldRenderLabels = true;
    }

    @Override
    protected void init() {
        super.init();

        this.addRenderableOnly(new NewCapacitorEnergyWidget(leftPos + 7, topPos + 27, getMenu()::getEnergyStorage, () -> true));

        // This x leaves a 6 pixel margin on the right for a 16-wide widget, giving 154 on the
        // 176-wide screen; the IO config button reuses it so the two line up.
        int rsX = leftPos + imageWidth - 6 - 16;
        this.addRenderableWidget(new RedstoneControlPickerWidget(rsX, topPos + 6, getMenu()::getRedstoneControl, getMenu()::setRedstoneControl, EIOCommonLang.REDSTONE_MODE));

        // The overlay covers 162 by 76 starting at (7, 89), the same y as the inventory label.
        var overlay = this.addIOConfigOverlay(1, leftPos + 7, topPos + 89, 162, 76);
        // The button is given the overlay it opens and sits below the redstone picker.
        this.addIOConfigButton(rsX, topPos + 24, overlay);

        this.addRenderableOnly(new ActivityWidget(leftPos + 152, topPos + 64, this.getMenu().getBlockEntity()::getMachineStates, true));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);

        // The texture covers the whole image and is drawn after the base background.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BG_TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);

        float progress = getMenu().getBurnProgress();
        if (progress > 0) {
            final int flameX = leftPos + 80;
            final int flameY = topPos + 71;
            final int flameMaxHeight = 16;
            final int flameU = 176;
            final int flameV = 0;

            // The flame shrinks from the top: progress 0.4 gives 6 pixels, so emptySpace is 10 and
            // both the screen y and the texture v move down 10. This keeps the visible flame
            // bottom-aligned.
            int flameHeight = (int) (progress * flameMaxHeight);
            int emptySpace = flameMaxHeight - flameHeight;

            graphics.blit(RenderPipelines.GUI_TEXTURED, BG_TEXTURE, flameX, flameY + emptySpace, flameU, flameV + emptySpace, 16, flameHeight, 256, 256);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);

        float progress = getMenu().getBurnProgress();

        if (progress > 0) {
            var be = this.getMenu().getBlockEntity();

            // The rate is formatted as a whole number before it is placed into the translation.
            var generatingTranslation = TooltipUtil.withArgs(MachinesLang.GENERATING, FORMAT.format(be.getGenerationRate()));
            var efficiencyTranslation = TooltipUtil.withArgs(MachinesLang.FUEL_EFFICIENCY, be.getFuelEfficiency());

            // Each line is centred by subtracting half its text width from the screen's middle x;
            // the two lines sit at y 18 and y 29.
            graphics.text(font, generatingTranslation, imageWidth / 2 - font.width(generatingTranslation.getString()) / 2, 18, 0xFF404040, false);
            graphics.text(font, efficiencyTranslation, imageWidth / 2 - font.width(efficiencyTranslation.getString()) / 2, 29, 0xFF404040, false);
        }

        int relMouseX = mouseX - this.leftPos;
        int relMouseY = mouseY - this.topPos;

        // The 80..95 by 71..86 box matches the 16 by 16 flame at (80, 71). No tooltip is
        // shown while the generator is idle.
        if (relMouseX >= 80 && relMouseX < 96 && relMouseY >= 71 && relMouseY < 87 && progress > 0) {
            // The percent is truncated, so a progress of 0.999 shows 99.
            Component tooltip = TooltipUtil.withArgs(MachinesLang.TOOLTIP_PROGRESS, (int)(progress * 100));
            graphics.setComponentTooltipForNextFrame(this.font, List.of(tooltip), mouseX, mouseY);
        }
    }
}
