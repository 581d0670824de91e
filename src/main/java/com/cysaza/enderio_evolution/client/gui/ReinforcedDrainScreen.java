/*
 * Client screen for the reinforced drain menu. It draws the drain background, a fluid gauge and an
 * activity indicator that read from the menu, and the current range as text. Four controls send
 * button ids to the server through the game mode: 0 toggles cobble filling, 1 toggles range
 * visibility, 2 raises the range and 3 lowers it. The menu's button handler must use the same ids.
 * Widgets are placed relative to leftPos/topPos, while labels use screen-local coordinates.
 */
package com.cysaza.enderio_evolution.client.gui;

import com.enderio.enderio.client.content.machines.gui.widget.ActivityWidget;
import com.enderio.enderio.client.foundation.widgets.EIOCommonWidgets;
import com.enderio.enderio.client.foundation.widgets.FluidStackWidget;
import com.enderio.enderio.content.machines.MachinesLang;
import com.cysaza.enderio_evolution.client.gui.base.DeepStorageScreen;
import com.cysaza.enderio_evolution.client.gui.widget.EvolutionMachineButton;
import com.cysaza.enderio_evolution.common.menu.ModReinforcedDrainMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public class ReinforcedDrainScreen extends DeepStorageScreen<ModReinforcedDrainMenu> {
    public static final Identifier BG_TEXTURE = Identifier.fromNamespaceAndPath("enderio", "textures/gui/screen/drain.png");

    public ReinforcedDrainScreen(ModReinforcedDrainMenu menu, Inventory playerInventory, Component title) {
        // imageWidth and imageHeight are set after super(...) so these values win; they must match
        // the 176x166 area blitted from the background texture.
        super(menu, playerInventory, title, 154, 6, 7, 89, 12, 14);
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void init() {
        // super.init() must run first because it computes leftPos/topPos, and every widget
        // position below is an offset from them.
        super.init();
        // 流体槽
        addRenderableOnly(new FluidStackWidget(80 + leftPos, 21 + topPos, 16, 47, menu::getFluidTank));

        // The activity indicator shares x=154 with the range toggle, forming a right-hand column
        // with it.
        addRenderableOnly(new ActivityWidget(leftPos + 154, topPos + 64, menu::getMachineStates, true));
        // 圆石填放按钮
        addRenderableWidget(new EvolutionMachineButton(
                leftPos + LEFT_BTN_START_X,
                nextLeftBtnY(),
                1,
                59,
                28,
                59,
                Component.literal("开启填放圆石防倒灌"),
                () -> menu.getBlockEntity().replaceWithCobble,
                () -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0)
        ));

        // 范围开关
        int rightMarginX = leftPos + 154;
        // The toggle's icon follows isRangeVisible on the client-side block entity, so clicking
        // (id 1) changes the icon only once that field changes on the client.
        addRenderableWidget(EIOCommonWidgets.createRange(rightMarginX, topPos + 34,
                MachinesLang.HIDE_RANGE, MachinesLang.SHOW_RANGE,
                () -> menu.getBlockEntity().isRangeVisible,
                b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 1)));

        // 范围调节
        int plusMinusX = leftPos + 144;
        // The plus and minus buttons sit 10 px left of the toggle, stacked 8 px apart; ids 2 and 3
        // use the same button-click path as the cobble button's id 0.
        addRenderableWidget(EIOCommonWidgets.createRangeIncrease(plusMinusX, topPos + 34,
                b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 2)));
        addRenderableWidget(EIOCommonWidgets.createRangeDecrease(plusMinusX, topPos + 42,
                b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 3)));
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        // 范围显示
        guiGraphics.text(font, MachinesLang.RANGE, imageWidth - 6 - font.width(MachinesLang.RANGE), 24, 4210752, false);
        // The range is right-aligned to end at x=140, just left of the plus/minus column at 144;
        // for example, text 12 px wide starts at x=128.
        String rangeText = String.valueOf(menu.getBlockEntity().range);
        guiGraphics.text(font, rangeText, 140 - font.width(rangeText), 38, 0, false);
        super.extractLabels(guiGraphics, mouseX, mouseY);
    }

    @Override
    public void extractEvolutionBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Copies the 176x166 area at (0,0) of the 256x256 drain texture to the screen's top-left
        // corner.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, BG_TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
    }

    @Override
    protected int getDeepSlotAmount(int s) {
        // Returns -1 for every slot index s.
        return -1;
    }

    @Override
    protected boolean isCapacitorInstalled() {
        // The energy widget shows a capacitor only while one is installed.
        return super.isCapacitorInstalled();
    }

    @Override
    protected boolean showIoConfigButton() {
        // Keeps the base screen from showing an IO config button.
        return false;
    }

    @Override
    protected int getBatchUpgradeSlotIndex() {
        // Slot indices 1 and 2 tell the base screen where the batch and stack upgrades sit in this
        // menu.
        return 1;
    }

    @Override
    protected int getStackUpgradeSlotIndex() {
        return 2;
    }
}
