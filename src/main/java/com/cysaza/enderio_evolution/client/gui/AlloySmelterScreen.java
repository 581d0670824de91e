/*
 * Draws the alloy smelter GUI on top of DeepStorageScreen. The background texture changes with the
 * menu's current mode. Two flame bars, a mode selector and an activity widget are laid over it.
 * Progress and the large per-slot counts come from the block entity's sync array: index 0 holds
 * progress, index 1 its maximum, and indices 4 to 10 hold amounts for slots 0 to 6. The batch and
 * stack upgrade slot indices and the upgrade popup state, which the menu owns, are handed to the
 * base class through its hooks.
 */
package com.cysaza.enderio_evolution.client.gui;

import com.enderio.enderio.client.content.machines.gui.widget.ActivityWidget;
import com.enderio.enderio.client.content.machines.gui.widget.AlloySmelterModeWidget;
import com.enderio.enderio.client.foundation.widgets.NewProgressWidget;
import com.enderio.enderio.content.machines.MachinesLang;
import com.cysaza.enderio_evolution.client.gui.base.DeepStorageScreen;
import com.cysaza.enderio_evolution.common.menu.AlloySmelterMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public class AlloySmelterScreen extends DeepStorageScreen<AlloySmelterMenu> {
    private static final Identifier BG_TEXTURE_AUTO = Identifier.parse("enderio:textures/gui/screen/alloy_smelter_auto.png");
    private static final Identifier BG_TEXTURE_ALLOY = Identifier.parse("enderio:textures/gui/screen/alloy_smelter_alloy.png");
    private static final Identifier BG_TEXTURE_FURNACE = Identifier.parse("enderio:textures/gui/screen/alloy_smelter_furnace.png");

    private static final Identifier PROGRESS_SPRITE = Identifier.parse("enderio:screen/alloy_smelter/lit_progress");

    public AlloySmelterScreen(AlloySmelterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title,
                176, 208,
                154, 25,
                7, 114,
                7, 27
        );

        // Centres a 176-wide player inventory inside the image; with imageWidth 176 this gives x
        // 8, and 208 - 94 puts the label at y 114.
        this.inventoryLabelX = (imageWidth - 176) / 2 + 8;
        this.inventoryLabelY = imageHeight - 94;
        this.shouldRenderLabels = true;
        this.titleLabelY = 8;
    }

    @Override
    protected void init() {
        super.init();

        // Both flames share this top edge. The second flame sits 48 pixels to the right at x 104,
        // which matches the right-hand JEI click area.
        int flameTopY = topPos + 56;

        // Both flames read the same progress supplier, so they fill bottom-up in step from 0 to 1.
        addRenderableOnly(NewProgressWidget.bottomUp(
                leftPos + 56, flameTopY,
                14, 14,
                PROGRESS_SPRITE,
                this::getCraftingProgress,
                true
        ));

        addRenderableOnly(NewProgressWidget.bottomUp(
                leftPos + 56 + 48, flameTopY,
                14, 14,
                PROGRESS_SPRITE,
                this::getCraftingProgress,
                true
        ));

        // mode selector
        addRenderableWidget(new AlloySmelterModeWidget(
                leftPos + rsX,
                topPos + rsY + 36,
                menu::getMode,
                menu::setMode,
                MachinesLang.ALLOY_SMELTER_MODE
        ));

        addRenderableOnly(new ActivityWidget(
                leftPos + 153,
                topPos + 89,
                menu::getMachineStates,
                true
        ));
    }

    @Override
    public void extractEvolutionBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Any mode other than ALLOYS or FURNACE falls through to the auto texture.
        Identifier currentBgTexture = switch (this.menu.getMode()) {
            case ALLOYS -> BG_TEXTURE_ALLOY;
            case FURNACE -> BG_TEXTURE_FURNACE;
            default -> BG_TEXTURE_AUTO;
        };

        // Copies the full image-sized region from the top-left of a 256x256 texture sheet.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                currentBgTexture,
                leftPos, topPos,
                0, 0,
                this.imageWidth, this.imageHeight,
                256, 256
        );
    }

    /**
     * Returns progress as a fraction, e.g. 30 of 120 gives 0.25. The result is capped at 1. It
     * returns 0 when either value is not positive, which also avoids dividing by zero.
     */
    private float getCraftingProgress() {
        int prog = menu.be.syncArray[0];
        int maxP = menu.be.syncArray[1];
        if (maxP > 0 && prog > 0) {
            return Math.min((float) prog / maxP, 1.0f);
        }
        return 0.0f;
    }

    /**
     * The rectangles are relative to the GUI's top-left corner and cover the two 14x14 flames
     * drawn in init.
     */
    public List<Rect2i> getJeiClickAreas() {
        // Left flame: relative (56, 56)
        // Right flame: relative (104, 56)
        return List.of(
                new Rect2i(56, 56, 14, 14),
                new Rect2i(104, 56, 14, 14)
        );
    }

    @Override
    protected int getDeepSlotAmount(int slot) {
        // Slots 0-6 read their amount from the sync array starting at index 4

        if(slot >= 0 && slot <= 6) {
            // Maps slot n to sync index 4 + n, so slot 0 reads index 4 and slot 6 reads index 10.
            // A result of -1 tells the base screen that the slot has no deep amount.
            return this.getMenu().be.syncArray[4 + slot];
        }

        return -1;
    }

    @Override
    protected int getBatchUpgradeSlotIndex() {
        return 5;
    }

    @Override
    protected int getStackUpgradeSlotIndex() {
        return 6;
    }

    @Override
    protected boolean isUpgradePopupOpen() {
        return this.menu.isUpgradePopupOpen;
    }

    @Override
    protected void toggleUpgradePopup() {
        this.menu.toggleUpgradePopup();
    }
}
