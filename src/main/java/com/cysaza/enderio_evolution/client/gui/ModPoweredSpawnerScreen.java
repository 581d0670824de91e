/*
 * Drives a two-mode spawner GUI. The background texture and progress bar are chosen from the
 * menu's mode on every frame. A settings popup holds four digit-only fields. On opening, they are
 * loaded from the block entity's `syncArray[4..7]`; on Apply, they are clamped to
 * `syncArray[8..11]` and sent to the server as a `SpawnerConfigPayload`. The `isSettingsPopupOpen`
 * flag is shared state read by rendering, label drawing and hover checks, and toggling it also
 * disables the other widgets. The popup and the base class's upgrade popup close each other, so at
 * most one is open.
 */
package com.cysaza.enderio_evolution.client.gui;

import com.enderio.enderio.api.EnderIOAPI;
import com.enderio.enderio.client.content.machines.gui.widget.ActivityWidget;
import com.enderio.enderio.client.content.machines.gui.widget.PoweredSpawnerModeWidget;
import com.enderio.enderio.client.foundation.widgets.EIOCommonWidgets;
import com.enderio.enderio.client.foundation.widgets.NewProgressWidget;
import com.enderio.enderio.content.machines.MachinesLang;
import com.cysaza.enderio_evolution.client.gui.base.DeepStorageScreen;
import com.cysaza.enderio_evolution.client.gui.widget.EvolutionMachineButton;
import com.cysaza.enderio_evolution.common.menu.ModPoweredSpawnerMenu;
import com.cysaza.enderio_evolution.network.SpawnerConfigPayload;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Screen for the evolution powered spawner.
 * The background follows the current mode: powered_spawner_spawn.png in SPAWN mode,
 * powered_spawner_capture.png in CAPTURE mode.
 */
public class ModPoweredSpawnerScreen extends DeepStorageScreen<ModPoweredSpawnerMenu> {

    /**
     * Spawn-mode background; `extractEvolutionBackground` picks this one or the capture texture by
     * mode.
     */
    public static final Identifier BG_TEXTURE_SPAWN = EnderIOAPI.rl("textures/gui/screen/powered_spawner_spawn.png");
    public static final Identifier BG_TEXTURE_CAPTURE = EnderIOAPI.rl("textures/gui/screen/powered_spawner_capture.png");
    
    private static final Identifier SPAWN_PROGRESS_SPRITE = Identifier.fromNamespaceAndPath("enderio", "screen/powered_spawner/spawn_progress");
    private static final Identifier CAPTURE_PROGRESS_SPRITE = Identifier.fromNamespaceAndPath("enderio", "screen/powered_spawner/capture_progress");

    /**
     * Both bars are created in `init` and read the same `getSpawnProgress` supplier.
     * `extractRenderState` shows exactly one of them per frame according to the mode.
     */
    private NewProgressWidget spawnProgress;
    private NewProgressWidget captureProgress;
    /**
     * This is reset to false in every `init`, so a resize closes the popup.
     */
    private boolean isSettingsPopupOpen = false;
    private EditBox amountField;
    private EditBox maxEntitiesField;
    private EditBox rangeXZField;
    private EditBox rangeYField;
    private Button applyButton;
    /**
     * Top-left corner of the popup, computed in `init`. The fields, labels and box fills are all
     * placed relative to it.
     */
    private int settingsX;
    private int settingsY;
    /**
     * With the 176x187 frame, the popup sits (176-140)/2 = 18 px in from the left and (187-160)/2
     * = 13 px down from the top.
     */
    private static final int POPUP_WIDTH = 140;
    private static final int POPUP_HEIGHT = 160;

    public ModPoweredSpawnerScreen(ModPoweredSpawnerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 154, 6, 7, 93, 7, 6);
        this.imageWidth = 176;
        this.imageHeight = 187;
        // (176 - 176) / 2 + 8 = 8, the left margin of the player inventory label.
        this.inventoryLabelX = (this.imageWidth - 176) / 2 + 8;
        this.inventoryLabelY = 94;
        shouldRenderLabels = true;
        this.titleLabelY = 8;
    }

    @Override
    protected void init() {
        super.init();
        centerAlignTitleLabelX();

        // Toggles
        int rightBorder = leftPos + imageWidth - 6 - 16;
        // Clicking sends button id 0 for this container to the server through the game mode. The
        // toggle's shown state is read back from `menu::isRangeVisible`.
        addRenderableWidget(EIOCommonWidgets.createRange(rightBorder, topPos + 42, MachinesLang.HIDE_RANGE, MachinesLang.SHOW_RANGE, menu::isRangeVisible, b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0)));
        // Sits 18 px left of the range toggle, so with `rightBorder` = `leftPos` + 154 it lands at
        // `leftPos` + 136.
        addRenderableWidget(new PoweredSpawnerModeWidget(rightBorder - 18, topPos + 6, menu::getMode, menu::setMode, MachinesLang.POWERED_SPAWNER_MODE));

        // Activity
        addRenderableOnly(new ActivityWidget(leftPos + 152, topPos + 68, menu::getMachineStates, true));
        
        // Progress Widgets
        spawnProgress = addRenderableOnly(NewProgressWidget.bottomUp(
                leftPos + 82, topPos + 38, 14, 14,
                SPAWN_PROGRESS_SPRITE, menu::getSpawnProgress, true));
        
        // The capture bar is larger and fills left to right, while the spawn bar fills bottom-up.
        // Only the mode decides which one is visible.
        captureProgress = addRenderableOnly(NewProgressWidget.leftRight(
                leftPos + 75, topPos + 43, 24, 16,
                CAPTURE_PROGRESS_SPRITE, menu::getSpawnProgress, true));
        
        // Settings button on the left side
        addRenderableWidget(new EvolutionMachineButton(
                leftPos + LEFT_BTN_START_X, nextLeftBtnY(),
                1, 59, 28, 59,
                Component.translatable("gui.enderio_evolution.spawner.machine_settings"),
                () -> isSettingsPopupOpen, // isToggled
                this::toggleSettingsPopup));
        
        // Calculate settings popup position (centered on screen)
        settingsX = leftPos + (imageWidth - POPUP_WIDTH) / 2;
        settingsY = topPos + (imageHeight - POPUP_HEIGHT) / 2;

        // The fields are 10 px in and 30 px apart starting at `settingsY` + 31. The render code
        // draws each label at `settingsY` + 22 + 30n, so every field sits 9 px below its label.
        int fieldX = settingsX + 10;
        
        amountField = new EditBox(font, fieldX, settingsY + 31, 40, 14, Component.empty());
        maxEntitiesField = new EditBox(font, fieldX, settingsY + 61, 40, 14, Component.empty());
        rangeXZField = new EditBox(font, fieldX, settingsY + 91, 40, 14, Component.empty());
        rangeYField = new EditBox(font, fieldX, settingsY + 121, 40, 14, Component.empty());
        
        // Settings are applied first and the popup is then toggled. Apply is only visible while
        // the popup is open, so this always closes it, even when parsing failed and nothing was
        // sent.
        applyButton = Button.builder(Component.translatable("gui.enderio_evolution.spawner.apply"), btn -> {
            applySettings();
            toggleSettingsPopup();
        }).bounds(settingsX + (POPUP_WIDTH - 80) / 2, settingsY + 140, 80, 14).build();
        
        // The filter accepts only digits but also allows the empty string, which `applySettings`
        // later fails to parse.
        amountField.setFilter(s -> s.matches("\\d*"));
        maxEntitiesField.setFilter(s -> s.matches("\\d*"));
        rangeXZField.setFilter(s -> s.matches("\\d*"));
        rangeYField.setFilter(s -> s.matches("\\d*"));
        
        // At most 999999 or 999, well inside int range, so parsing can fail only on an empty
        // field.
        amountField.setMaxLength(6);
        maxEntitiesField.setMaxLength(6);
        rangeXZField.setMaxLength(3);
        rangeYField.setMaxLength(3);
        
        // The popup widgets are hidden before being registered, so they start invisible until the
        // settings button opens them; a resize runs init again and closes the popup too.
        isSettingsPopupOpen = false;
        // This call needs the four fields and the button to exist already, so it must come after
        // they are constructed.
        setSettingsWidgetsVisible(false);
        
        // Registered as renderables and children, so `super.extractRenderState` also draws them
        // when visible. The popup branch of `extractRenderState` draws them again above the
        // overlay.
        addRenderableWidget(amountField);
        addRenderableWidget(maxEntitiesField);
        addRenderableWidget(rangeXZField);
        addRenderableWidget(rangeYField);
        addRenderableWidget(applyButton);
    }
    
    private void toggleSettingsPopup() {
        // The flag flips before the upgrade popup is closed. That way, the nested
        // `onUpgradePopupToggled` call sees the settings popup as open and toggles it back only if
        // the upgrade popup is still open afterwards.
        isSettingsPopupOpen = !isSettingsPopupOpen;
        if (isSettingsPopupOpen) {
            // Close upgrade popup if open
            if (menu.isUpgradePopupOpen()) {
                onUpgradePopupToggled();
            }
            // Update field values when opening popup
            amountField.setValue(String.valueOf(menu.getBlockEntity().syncArray[4]));
            maxEntitiesField.setValue(String.valueOf(menu.getBlockEntity().syncArray[5]));
            rangeXZField.setValue(String.valueOf(menu.getBlockEntity().syncArray[6]));
            rangeYField.setValue(String.valueOf(menu.getBlockEntity().syncArray[7]));
            setSettingsWidgetsVisible(true);
        } else {
            setSettingsWidgetsVisible(false);
            // Clears focus so no hidden field keeps receiving key input.
            setFocused(null);
        }
        
        // Lock background widgets
        for (GuiEventListener child : this.children()) {
            if (child instanceof AbstractWidget widget) {
                if (widget != amountField && widget != maxEntitiesField && 
                    widget != rangeXZField && widget != rangeYField &&
                    widget != applyButton && !(widget instanceof EvolutionMachineButton)) {
                    widget.active = !isSettingsPopupOpen;
                }
            }
        }
    }
    
    private void setSettingsWidgetsVisible(boolean visible) {
        amountField.visible = visible;
        maxEntitiesField.visible = visible;
        rangeXZField.visible = visible;
        rangeYField.visible = visible;
        applyButton.visible = visible;
    }
    
    private void applySettings() {
        try {
            // If any field is empty, `parseInt` throws and nothing is sent.
            int amt = Integer.parseInt(amountField.getValue());
            int limit = Integer.parseInt(maxEntitiesField.getValue());
            int rgeXZ = Integer.parseInt(rangeXZField.getValue());
            int rgeY = Integer.parseInt(rangeYField.getValue());
            
            // Clamp to max values
            amt = Math.max(1, Math.min(amt, menu.getBlockEntity().syncArray[8]));
            limit = Math.max(1, Math.min(limit, menu.getBlockEntity().syncArray[9]));
            rgeXZ = Math.max(1, Math.min(rgeXZ, menu.getBlockEntity().syncArray[10]));
            rgeY = Math.max(1, Math.min(rgeY, menu.getBlockEntity().syncArray[11]));
            
            // The payload is tagged with this menu's container id.
            ClientPacketDistributor.sendToServer(new SpawnerConfigPayload(menu.containerId, amt, limit, rgeXZ, rgeY));
        } catch (NumberFormatException e) {
            // Ignore invalid input
        }
    }
    
    @Override
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Hover checks made through this method by the container screen, such as slot
        // highlighting, report false while the popup is open.
        if (isSettingsPopupOpen) {
            return false; // No hover effects for background widgets
        }
        return super.isHovering(x, y, width, height, mouseX, mouseY);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Handle "which progress to show"
        switch (menu.getMode()) {
            case SPAWN:
                spawnProgress.visible = true;
                captureProgress.visible = false;
                break;
            case CAPTURE:
                spawnProgress.visible = false;
                captureProgress.visible = true;
        }
        
        if (isSettingsPopupOpen) {
            // Render with mouse out of buttons
            super.extractRenderState(guiGraphics, -999, -999, partialTick);
            
            // Settings Popup (background and fields)
            guiGraphics.pose().pushMatrix();
            // The next stratum lifts the popup above items and widgets already drawn by
            // super.extractRenderState.
            guiGraphics.nextStratum();
            
            // Background dim
            guiGraphics.fill(RenderPipelines.GUI, leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0x80000000);
            
            // Box background
            guiGraphics.fill(RenderPipelines.GUI, settingsX - 1, settingsY - 1, settingsX + POPUP_WIDTH + 1, settingsY + POPUP_HEIGHT + 1, 0xFF111111);
            guiGraphics.fill(RenderPipelines.GUI, settingsX, settingsY, settingsX + POPUP_WIDTH, settingsY + POPUP_HEIGHT, 0xFF5D5D5D);
            guiGraphics.fill(RenderPipelines.GUI, settingsX + 1, settingsY + 1, settingsX + POPUP_WIDTH - 1, settingsY + POPUP_HEIGHT - 1, 0xFF3D3D3D);
            
            Component settingsTitle = Component.translatable("gui.enderio_evolution.spawner.machine_settings");
            // Centred in the popup: x = `settingsX` + 70 minus half the text width.
            guiGraphics.text(font, settingsTitle, settingsX + POPUP_WIDTH / 2 - font.width(settingsTitle.getString()) / 2, settingsY + 7, 0xFFFFFF, true);
            
            // Draw labels
            int labelX = settingsX + 10;
            int currentY = settingsY + 22;
            guiGraphics.text(font, Component.translatable("gui.enderio_evolution.spawner.spawn_amount"), labelX, currentY, 0xE0E0E0, true);
            // The maximum from `syncArray[8]` sits 65 px right of the label and 13 px lower, to
            // the right of the 40 px wide field.
            guiGraphics.text(font, Component.literal("(Max: " + menu.getBlockEntity().syncArray[8] + ")").withStyle(ChatFormatting.GRAY), labelX + 65, currentY + 13, 0xAAAAAA, false);
            
            currentY += 30;
            guiGraphics.text(font, Component.translatable("gui.enderio_evolution.spawner.max_entities"), labelX, currentY, 0xE0E0E0, true);
            guiGraphics.text(font, Component.literal("(Max: " + menu.getBlockEntity().syncArray[9] + ")").withStyle(ChatFormatting.GRAY), labelX + 65, currentY + 13, 0xAAAAAA, false);
            
            currentY += 30;
            guiGraphics.text(font, Component.translatable("gui.enderio_evolution.spawner.spawn_range_xz"), labelX, currentY, 0xE0E0E0, true);
            guiGraphics.text(font, Component.literal("(Max: " + menu.getBlockEntity().syncArray[10] + ")").withStyle(ChatFormatting.GRAY), labelX + 65, currentY + 13, 0xAAAAAA, false);
            
            currentY += 30;
            guiGraphics.text(font, Component.translatable("gui.enderio_evolution.spawner.spawn_range_y"), labelX, currentY, 0xE0E0E0, true);
            guiGraphics.text(font, Component.literal("(Max: " + menu.getBlockEntity().syncArray[11] + ")").withStyle(ChatFormatting.GRAY), labelX + 65, currentY + 13, 0xAAAAAA, false);
            
            // These are drawn here with the real mouse position, so the popup's own fields and
            // button still show hover.
            amountField.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            maxEntitiesField.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            rangeXZField.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            rangeYField.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            applyButton.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            
            guiGraphics.pose().popMatrix();
            
            // Render left-side buttons on top of popup overlay
            for (Renderable child : renderables) {
                if (child instanceof EvolutionMachineButton btn) {
                    guiGraphics.pose().pushMatrix();
                    guiGraphics.nextStratum();
                    btn.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
                    guiGraphics.pose().popMatrix();
                }
            }
        } else {
            // Normal render
            super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void extractEvolutionBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Select texture based on current mode
        Identifier texture = switch (menu.getMode()) {
            case SPAWN -> BG_TEXTURE_SPAWN;
            case CAPTURE -> BG_TEXTURE_CAPTURE;
        };
        
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, texture, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, 256, 256);

        // Draw a barrier item while the upgrade popup is open
        if (menu.isUpgradePopupOpen()) {
            // Positions are taken from a 74 px wide region centred on the frame, starting 35 px
            // above it. With `imageWidth` 176, the item lands at `leftPos` + 93, `topPos` - 19.
            int pX = leftPos + (imageWidth - 74) / 2;
            int pY = topPos - 35;
            guiGraphics.item(new ItemStack(Items.BARRIER), pX + 42, pY + 16);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        // Title, inventory and mode labels are all suppressed while the popup is open.
        if (isSettingsPopupOpen) return; // Don't render labels (titles/inventory) if settings popup is open
        
        super.extractLabels(guiGraphics, mouseX, mouseY);
        
        // Render spawner-specific labels
        String modeLabel = Objects.requireNonNull(menu.getMode().getComponent()).getString();
        // Coordinates here are relative to the frame, so x = 88 minus half the text width centres
        // the mode name at y 25.
        guiGraphics.text(font, modeLabel, imageWidth / 2 - font.width(modeLabel) / 2, 25,
                0xFFFFFFFF, true);
        
        // Draw entity type name if available
        EntityType<?> entityType = menu.getBlockEntity().getEntityType();
        // The entity name is drawn at y 65 only when the block entity reports a type.
        if (entityType != null) {
            String name = entityType.getDescription().getString();
            guiGraphics.text(font, name, imageWidth / 2 - font.width(name) / 2, 65,
                    0xFFFFFFFF, true);
        }
    }

    @Override
    protected void onUpgradePopupToggled() {
        // After the base class toggles, an upgrade popup left open forces the settings popup
        // closed. `toggleSettingsPopup` does the same in the other direction.
        super.onUpgradePopupToggled();
        // Also close settings popup if upgrade popup is opening
        if (menu.isUpgradePopupOpen() && isSettingsPopupOpen) {
            toggleSettingsPopup();
        }
    }

    @Override
    protected boolean isCapacitorInstalled() {
        return menu.getBlockEntity().isCapacitorInstalled();
    }
    
    @Override
    protected int getDeepSlotAmount(int slot) {
        return -1;
    }

    @Override
    protected int getBatchUpgradeSlotIndex() {
        // Slot 3 is the batch upgrade slot; this screen has no stack upgrade slot index, returning
        // -1 below.
        return 3;
    }

    @Override
    protected int getStackUpgradeSlotIndex() {
        return -1;
    }
    
}
