// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client.content.machines.gui.screen.base;

import com.enderio.enderio.client.foundation.widgets.ioconfig.IOConfigOverlay;
import com.enderio.enderio.foundation.menu.MachineMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

import java.util.List;

/** A machine's screen: its size, its labels, the IO config overlay and menu buttons. */
public abstract class MachineScreen<T extends MachineMenu<?>> extends AbstractContainerScreen<T> {
    protected boolean shouldRenderLabels;

    protected MachineScreen(T menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
        super(menu, playerInventory, title);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (shouldRenderLabels) {
            super.extractLabels(graphics, mouseX, mouseY);
        }
    }

    /** Centres the title over the background. */
    protected void centerAlignTitleLabelX() {
        this.titleLabelX = (imageWidth - font.width(title.getString())) / 2;
    }

    protected IOConfigOverlay addIOConfigOverlay(int layer, int x, int y, int width, int height) {
        return addRenderableOnly(new IOConfigOverlay(x, y, width, height, List.of(menu.getBlockEntity().getBlockPos())));
    }

    protected void addIOConfigButton(int x, int y, IOConfigOverlay overlay) {
        addRenderableWidget(new AbstractButton(x, y, 16, 16, Component.translatable("gui.enderio.ioconfig")) {
            @Override
            public void onPress(InputWithModifiers input) {
                overlay.setVisible(!overlay.isVisible());
            }

            @Override
            protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
                graphics.text(font, "io config " + (overlay.isVisible() ? "on" : "off"), getX(), getY(), 0xFFFFFFFF, false);
            }

            @Override
            protected void updateWidgetNarration(NarrationElementOutput output) {
                defaultButtonNarrationText(output);
            }
        });
    }

    /** Presses a menu button: the server's menu handles it for the server player. */
    protected void handleButtonPress(int buttonId) {
        ServerPlayer serverPlayer = Minecraft.getInstance().getServerPlayer();
        if (serverPlayer.containerMenu != null && serverPlayer.containerMenu.containerId == menu.containerId) {
            serverPlayer.containerMenu.clickMenuButton(serverPlayer, buttonId);
        }
    }
}
