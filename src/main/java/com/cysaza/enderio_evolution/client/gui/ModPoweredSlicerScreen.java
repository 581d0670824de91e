/*
 * Builds the screen for a slicing machine on top of the shared deep-storage screen base. The
 * constructor fixes a 176x208 frame and turns labels on. `init` adds a left-to-right progress bar
 * fed by the menu's crafting progress and an activity indicator, then moves one widget the base
 * class already placed. The background is a single texture blit, and the remaining overrides give
 * the base class fixed upgrade slot indices and the block entity's capacitor state.
 */
package com.cysaza.enderio_evolution.client.gui;

import com.enderio.enderio.client.content.machines.gui.widget.ActivityWidget;
import com.enderio.enderio.client.foundation.widgets.NewProgressWidget;
import com.cysaza.enderio_evolution.client.gui.base.DeepStorageScreen;
import com.cysaza.enderio_evolution.common.menu.ModPoweredSlicerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for the Deep Storage Slice & Splice machine.
 */
public class ModPoweredSlicerScreen extends DeepStorageScreen<ModPoweredSlicerMenu> {

    public static final Identifier BG_TEXTURE = Identifier.fromNamespaceAndPath("enderio", "textures/gui/screen/slice_and_splice.png");
    
    private static final Identifier PROGRESS_SPRITE = Identifier.fromNamespaceAndPath("enderio", "screen/slice_and_splice/progress");
    
    public ModPoweredSlicerScreen(ModPoweredSlicerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 154, 61, 7, 125, 7, 27);
        // These are set before `init` runs, so the `leftPos`/`topPos` that the container screen
        // computes there centre this 176x208 frame.
        this.imageWidth = 176;
        this.imageHeight = 208;
        this.titleLabelY = 8;
        this.inventoryLabelY = 115;
        shouldRenderLabels = true;
    }

    @Override
    protected void init() {
        super.init();
        centerAlignTitleLabelX();
        
        addRenderableOnly(NewProgressWidget.leftRight(
                this.leftPos + 98, this.topPos + 61, 24, 16,
                PROGRESS_SPRITE, menu::getCraftingProgress, true));

        addRenderableOnly(new ActivityWidget(leftPos + 153, topPos + 89, menu::getMachineStates, true));
        
        // Move the widget placed at (154, 79) up to y = 43
        for (Renderable child : this.renderables) {
            if (child instanceof AbstractWidget widget) {
                if (widget.getX() == leftPos + 154 && widget.getY() == topPos + 79) {
                    widget.setY(topPos + 43);
                }
            }
        }
    }

    @Override
    public void extractEvolutionBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Copies the 176x208 region from the top-left corner of the 256x256 texture.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, BG_TEXTURE, this.leftPos, this.topPos, 0, 0, imageWidth, imageHeight, 256, 256);
    }

    @Override
    protected int getDeepSlotAmount(int containerSlot) {
        // Returns -1 for every slot.
        return -1;
    }

    @Override
    protected boolean isCapacitorInstalled() {
        return menu.getBlockEntity().isCapacitorInstalled();
    }

    @Override
    protected int getBatchUpgradeSlotIndex() {
        return 9;
    }

    @Override
    protected int getStackUpgradeSlotIndex() {
        return 10;
    }
}
