/*
 * Lays out a soul binding machine's GUI on the shared deep-storage screen base. The constructor
 * fixes a 176x166 frame. `init` adds a progress arrow drawn from the background texture, an
 * experience tank widget fed by the menu's fluid tank and experience suppliers, and an activity
 * indicator. The background is one blit of the same texture. The remaining overrides give the base
 * class the capacitor state and fixed batch and stack upgrade slot indices 5 and 6.
 */
package com.cysaza.enderio_evolution.client.gui;

import com.enderio.enderio.client.content.machines.gui.widget.ActivityWidget;
import com.enderio.enderio.client.foundation.widgets.ExperienceCraftingWidget;
import com.enderio.enderio.client.foundation.widgets.ProgressWidget;
import com.cysaza.enderio_evolution.client.gui.base.DeepStorageScreen;
import com.cysaza.enderio_evolution.common.menu.ModSoulBinderMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for the Deep Storage Soul Binder machine.
 * 
 * Layout (176×166):
 * - Binding progress arrow at (80,34)
 * - XP tank at (56,68)
 */
public class ModSoulBinderScreen extends DeepStorageScreen<ModSoulBinderMenu> {

    /**
     * Parsed from "namespace:path" form. It serves both as the background and as the source of the
     * progress arrow image.
     */
    public static final Identifier BG_TEXTURE = Identifier.parse("enderio:textures/gui/screen/soul_binder.png");
    
    /**
     * Set before `init`, so the `leftPos`/`topPos` computed there centre a 176x166 frame.
     */
    public ModSoulBinderScreen(ModSoulBinderMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 154, 6, 7, 83, 16, 14);
        this.imageWidth = 176;
        this.imageHeight = 166;
    }
    
    @Override
    protected void init() {
        super.init();
        
        // Binding Progress
        addRenderableOnly(new ProgressWidget.LeftRight(BG_TEXTURE, getMenu()::getCraftingProgress,
                getGuiLeft() + 80, getGuiTop() + 34, 24, 17, 176, 14));
        
        // XP Tank
        addRenderableOnly(
                new ExperienceCraftingWidget(56 + leftPos, 68 + topPos, 65, 5, getMenu()::getFluidTank, getMenu()::getExperience));

        // Activity
        addRenderableOnly(new ActivityWidget(154 + leftPos, 64 + topPos, getMenu()::getMachineStates, true));
    }
    
    @Override
    public void extractEvolutionBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Copies the 176x166 top-left region of the 256x256 texture.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, BG_TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, 256, 256);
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
        return 5;
    }

    @Override
    protected int getStackUpgradeSlotIndex() {
        return 6;
    }
}
