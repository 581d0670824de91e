/*
 * Base machine screen that lays out a redstone picker, an IO config overlay with an optional
 * button, a column of toggle buttons left of the background, an energy widget and an upgrade
 * popup, and draws large item counts on machine slots. The constructor stores offsets for the
 * picker, overlay and energy bar, and init adds them to leftPos and topPos. The popup's open flag
 * lives on the menu. The background, label and upgrade-button code all read it through
 * isUpgradePopupOpen, so the frame, title and button state stay in step. Subclasses supply slot
 * amounts, upgrade slot indices and extra background art.
 */
package com.cysaza.enderio_evolution.client.gui.base;

import com.enderio.enderio.client.content.machines.gui.screen.base.MachineScreen;
import com.enderio.enderio.client.content.machines.gui.widget.NewCapacitorEnergyWidget;
import com.enderio.enderio.client.foundation.widgets.RedstoneControlPickerWidget;
import com.enderio.enderio.client.foundation.widgets.ioconfig.IOConfigOverlay;
import com.enderio.enderio.foundation.lang.EIOCommonLang;
import com.enderio.enderio.foundation.menu.MachineSlot;
import com.cysaza.enderio_evolution.client.gui.widget.EvolutionMachineButton;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionDummyBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.common.menu.base.EvolutionPoweredMachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * 支持多方块 + 深层储存槽显示数字的机器 GUI 抽象基类
 * <p>
 * 本类提供以下默认功能（子类通常无需重写）：
 * 1. 红石模式按钮与 IO 配置按钮
 * 2. 能量槽
 * 3. 槽位数量显示（M/k 缩写）
 * 4. 升级面板开关按钮及弹出窗口
 *
 * @param <T> 机器菜单类型
 */
public abstract class DeepStorageScreen<T extends EvolutionPoweredMachineMenu<?>> extends MachineScreen<T> {

    // ================== 坐标配置 (由构造参数赋值) ==================
    protected final int rsX, rsY;
    /**
     * Offsets of the IO config overlay from the background's top-left corner; the button that
     * opens it is placed under the redstone picker instead.
     */
    protected final int ioOverlayX, ioOverlayY;
    protected final int energyX, energyY;

    // ================== 升级弹出窗口位置 ==================
    protected int popupX, popupY;

    // ================== 升级按钮基准偏移设定 ==================
    protected final int LEFT_BTN_START_X = -26; // 按钮宽 26
    protected final int LEFT_BTN_START_Y = 2;   // 距离页面顶部留 2px 空间
    protected final int LEFT_BTN_SPACING = 29;  // 按钮高 28，留出 1px 间隙

    // ================== 构造 ==================

    public DeepStorageScreen(T menu, Inventory playerInventory, Component title,
                             int bgWidth, int bgHeight,
                             int rsX, int rsY,
                             int ioOverlayX, int ioOverlayY,
                             int energyX, int energyY) {
        // Only the background size goes to the base screen; the six offsets are stored and applied
        // in init, where leftPos and topPos are known.
        super(menu, playerInventory, title, bgWidth, bgHeight);
        this.rsX = rsX;
        this.rsY = rsY;
        this.ioOverlayX = ioOverlayX;
        this.ioOverlayY = ioOverlayY;
        this.energyX = energyX;
        this.energyY = energyY;
    }

    /** For screens that set their own image size after construction. */
    public DeepStorageScreen(T menu, Inventory playerInventory, Component title,
                             int rsX, int rsY,
                             int ioOverlayX, int ioOverlayY,
                             int energyX, int energyY) {
        // Delegates with the standard 176 by 166 background size.
        this(menu, playerInventory, title, 176, 166, rsX, rsY, ioOverlayX, ioOverlayY, energyX, energyY);
    }

    /** Left-column buttons placed so far; nextLeftBtnY gives the next free row. */
    private int leftButtonCount;

    // ============ 机器特有抽象 Hook (必须实现) ============

    /** 执行特定于槽位的真实数量读取 */
    protected abstract int getDeepSlotAmount(int containerSlot);

    /** 获取批量升级所在的槽位下标。*/
    protected abstract int getBatchUpgradeSlotIndex();

    /** 获取堆叠升级所在的槽位下标。*/
    protected abstract int getStackUpgradeSlotIndex();

    /** 读取升级面板是否展开。*/
    protected boolean isUpgradePopupOpen() {
        // The flag is read from the menu rather than kept here, so every caller in this screen
        // sees the same value.
        return menu.isUpgradePopupOpen();
    }

    /** 切换升级面板的展开状态。*/
    protected void toggleUpgradePopup() {
        menu.toggleUpgradePopup();
    }

    /** What the upgrade panel button does: toggles the popup. */
    protected void onUpgradePopupToggled() {
        // Kept apart from toggleUpgradePopup so a subclass can add work around the toggle while
        // the button keeps calling this method.
        toggleUpgradePopup();
    }

    /** Whether the energy widget shows a capacitor as installed. */
    protected boolean isCapacitorInstalled() {
        return menu.isCapacitorInstalled();
    }

    /** Whether the screen offers the IO config button. */
    protected boolean showIoConfigButton() {
        // Returning false keeps the overlay but omits the button that opens it.
        return true;
    }

    /** The y of the next free button in the column left of the background. */
    protected int nextLeftBtnY() {
        // Post-increments the counter, so each call claims a new row: the first call gives topPos
        // + 2, the second topPos + 31, the third topPos + 60.
        return this.topPos + LEFT_BTN_START_Y + LEFT_BTN_SPACING * leftButtonCount++;
    }

    /** 给各机器追加不同的底纹图像。*/
    public abstract void extractEvolutionBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick);

    // ================== 初始化 ==================

    @Override
    protected void init() {
        super.init();
        // init can run again on the same screen, for example after a window resize; without this
        // reset the button column would move down one row on each re-init.
        leftButtonCount = 0;

        // 红石模式
        addRenderableWidget(new RedstoneControlPickerWidget(leftPos + rsX, topPos + rsY, menu::getRedstoneControl,
                menu::setRedstoneControl, EIOCommonLang.REDSTONE_MODE));

        // IO Config
        List<BlockPos> multiBlocks = new ArrayList<>();
        BlockPos basePos = menu.getBlockEntity().getBlockPos();
        multiBlocks.add(basePos);

        if (menu.getBlockEntity().getLevel() != null) {
            BlockEntity aboveBe = menu.getBlockEntity().getLevel().getBlockEntity(basePos.above());
            if (aboveBe instanceof EvolutionDummyBlockEntity) {
                multiBlocks.add(basePos.above());
            }
        }

        // The overlay is created whether or not its button is shown; the button sits 18 px below
        // the redstone picker.
        IOConfigOverlay overlay = addIOConfigOverlay(1, leftPos + ioOverlayX, topPos + ioOverlayY, 162, 87);
        if (showIoConfigButton()) {
            addIOConfigButton(leftPos + rsX, topPos + rsY + 18, overlay);
        }

        // 升级弹出窗口：水平居中，位于界面上方
        popupX = this.leftPos + (this.imageWidth - 74) / 2;
        // The popup is 74 by 35 px, so this centres it over the background with its bottom edge on
        // the background's top; with imageWidth 176, popupX is leftPos + 51.
        popupY = this.topPos - 35;

        // 左侧升级面板开关按钮，当前按钮大小为 26x28。
        addRenderableWidget(new EvolutionMachineButton(
                this.leftPos + LEFT_BTN_START_X, nextLeftBtnY(),
                1, 1, 28, 1,
                Component.translatable("gui.enderio_evolution.upgrade_panel"),
                this::isUpgradePopupOpen,
                this::onUpgradePopupToggled
        ));

        // 能量槽
        addRenderableOnly(new NewCapacitorEnergyWidget(
                leftPos + energyX, topPos + energyY,
                menu::getEnergyStorage,
                this::isCapacitorInstalled));
    }

    // ================== 背景与升级弹窗 ==================

    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: base background first, then subclass art, then the popup frame, so the
        // popup is drawn over both.
        super.extractBackground(guiGraphics, mouseX, mouseY, partialTick);

        // 子类追加的背景
        extractEvolutionBackground(guiGraphics, mouseX, mouseY, partialTick);

        // 渲染弹出窗口的悬浮层
        renderUpgradePanelBackground(guiGraphics);
    }

    /** Draws the upgrade popup's frame while it is open. */
    protected void renderUpgradePanelBackground(GuiGraphicsExtractor guiGraphics) {
        if (isUpgradePopupOpen()) {
            // Copies the 74 by 35 region at (1, 88) of the 256 by 256 sheet shared with the
            // buttons.
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, EvolutionMachineButton.BUTTONS_TEXTURE, this.popupX, this.popupY, 1.0f, 88.0f, 74, 35, 256, 256);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        super.extractLabels(guiGraphics, mouseX, mouseY);
        if (isUpgradePopupOpen()) {
            // Label coordinates are relative to the background corner, hence subtracting leftPos
            // and topPos; the title sits 6 px right of and 5 px below the popup's corner.
            guiGraphics.text(font, Component.translatable("gui.enderio_evolution.upgrades"), popupX - this.leftPos + 6, popupY - this.topPos + 5, 0x404040, false);
        }
    }

    // ================== 槽位数量渲染 ==================

    @Override
    protected void extractSlot(GuiGraphicsExtractor guiGraphics, Slot slot, int mouseX, int mouseY) {
        // Only MachineSlot slots get the custom count; all other slots use the default drawing.
        if (slot instanceof MachineSlot) {
            super.extractSlot(guiGraphics, slot, mouseX, mouseY);

            if (slot.hasItem()) {
                // The subclass may report more than the stack count holds; zero or a negative
                // value falls back to the stack's own count.
                int realAmount = getDeepSlotAmount(slot.getContainerSlot());
                if (realAmount <= 0) {
                    realAmount = slot.getItem().getCount();
                }

                // A count of 1 draws no number.
                if (realAmount > 1) {
                    guiGraphics.pose().pushMatrix();
                    String text = formatNumber(realAmount);

                    int width = font.width(text);
                    // Right-aligns the text so it ends at slot.x + 17, one pixel past the 16 px
                    // slot. It sits 9 px down and is drawn white with a shadow. Example: a 25 px
                    // wide "12.3k" starts at slot.x - 8.
                    guiGraphics.text(font, text, slot.x + 17 - width, slot.y + 9, 0xFFFFFF, true);

                    guiGraphics.pose().popMatrix();
                }
            }
        } else {
            super.extractSlot(guiGraphics, slot, mouseX, mouseY);
        }
    }

    private String formatNumber(int amount) {
        // The switch to M starts at 999,950 because 999,950 / 1000 would print with one decimal as
        // 1000.0k; from there it prints 1.0M, and 1,234,567 prints 1.2M.
        if (amount >= 999_950) return String.format("%.1fM", amount / 1_000_000f);
        // Example: 12,345 prints 12.3k, while 999 stays plain.
        if (amount >= 1_000) return String.format("%.1fk", amount / 1_000f);
        return String.valueOf(amount);
    }
}
