/*
 * Draws the vat GUI on top of DeepStorageScreen. It shows input and output fluid tanks, a
 * fermentation progress flame, a cover sprite over the recipe area and an activity widget. The
 * transfer and dump buttons send action ids 0 and 1 through handleButtonPress. The block entity's
 * sync array supplies progress at indices 0 and 1, deep slot amounts at indices 4 and 5, and two
 * multipliers stored as float bit patterns at indices 6 and 7. The upgrade slot indices and the
 * popup state, which the menu owns, go to the base class through its hooks.
 */
package com.cysaza.enderio_evolution.client.gui;

import com.enderio.enderio.client.content.machines.gui.widget.ActivityWidget;
import com.enderio.enderio.client.foundation.widgets.FluidStackWidget;
import com.enderio.enderio.content.machines.MachinesLang;
import com.cysaza.enderio_evolution.client.gui.base.DeepStorageScreen;
import com.cysaza.enderio_evolution.common.menu.ModVatMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public class ModVatScreen extends DeepStorageScreen<ModVatMenu> {
    private static final Identifier VAT_BG = Identifier.parse("enderio_evolution:textures/gui/screen/vat_custom.png");
    private static final Identifier VAT_COVER = Identifier.parse("enderio:vat_cover");

    public static final Identifier MOVE_FLUID = Identifier.parse("enderio:buttons/move_fluid");
    public static final Identifier VOID_FLUID = Identifier.parse("enderio:buttons/void_fluid");

    /**
     * The same sprite is passed for both the enabled and focused states, so the buttons look
     * unchanged when focused.
     */
    private static final WidgetSprites MOVE_SPRITES = new WidgetSprites(MOVE_FLUID, MOVE_FLUID);
    private static final WidgetSprites VOID_SPRITES = new WidgetSprites(VOID_FLUID, VOID_FLUID);

    public ModVatScreen(ModVatMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title,
                176, 208, // imageWidth/Height
                154, 25, 7, 114, 7, 27
        );

        // With an image width of 176 the inventory label lands at x 8, and 208 - 94 places it at y
        // 114.
        this.inventoryLabelX = (imageWidth - 176) / 2 + 8;
        this.inventoryLabelY = imageHeight - 94;
        this.shouldRenderLabels = true;
        this.titleLabelY = 6;
    }

    @Override
    protected void init() {
        super.init();
        // 输入输出罐渲染
        addRenderableOnly(new FluidStackWidget(30 + leftPos, 33 + topPos, 15, 47, menu::getInputTank));
        addRenderableOnly(new FluidStackWidget(132 + leftPos, 33 + topPos, 15, 47, menu::getOutputTank));

        addRenderableOnly(new ActivityWidget(
                leftPos + 153,
                topPos + 89,
                menu::getMachineStates,
                true
        ));

        // 按钮
        ImageButton transfer = new ImageButton(leftPos + 29, topPos + 87, 16, 16, MOVE_SPRITES, button -> handleButtonPress(0));
        transfer.setTooltip(Tooltip.create(MachinesLang.VAT_TRANSFER_TANK));
        addRenderableWidget(transfer);

        ImageButton dump = new ImageButton(leftPos + 131, topPos + 87, 16, 16, VOID_SPRITES, button -> handleButtonPress(1));
        dump.setTooltip(Tooltip.create(MachinesLang.VAT_DUMP_TANK));
        addRenderableWidget(dump);
    }

    @Override
    public void extractEvolutionBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // 绘制基础背景
        graphics.blit(RenderPipelines.GUI_TEXTURED, VAT_BG, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);

        // 绘制进度
        float progressRaw = getCraftingProgress();
        // Fills the flame from the bottom. For example, progress 0.5 gives fireHeight 7 and
        // yOffset 7, so rows 7 to 13 of texture column 176 are drawn starting 7 pixels below the
        // flame's top edge.
        if (progressRaw > 0) {
            int fireHeight = (int) (progressRaw * 14);
            int yOffset = 14 - fireHeight;
            graphics.blit(RenderPipelines.GUI_TEXTURED, VAT_BG, leftPos + 82, topPos + 61 + 24 + yOffset, 176, yOffset, 15, fireHeight, 256, 256);
        }

        // 绘制 JEI Cover
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, VAT_COVER, 76 + leftPos, 31 + 24 + topPos, 26, 28);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        drawModifierStrings(graphics);
    }

    private void drawModifierStrings(GuiGraphicsExtractor graphics) {
        // The two sync ints are reinterpreted bit for bit as floats rather than converted
        // numerically.
        float m1 = Float.intBitsToFloat(this.menu.be.syncArray[6]);
        float m2 = Float.intBitsToFloat(this.menu.be.syncArray[7]);

        // 左侧修正 (64, 52)
        if (m1 > 0.0f) {
            String text = "x" + String.format("%.1f", m1);
            int x = 64 - (this.font.width(text) / 2);
            int y = 52;
            graphics.text(this.font, text, x, y, 0xFF404040, false);
        }

        // 右侧修正 (113, 52)
        if (m2 > 0.0f) {
            String text = "x" + String.format("%.1f", m2);
            int x = 113 - (this.font.width(text) / 2);
            int y = 52;
            graphics.text(this.font, text, x, y, 0xFF404040, false);
        }
    }

    /**
     * Turns progress into a fraction capped at 1, e.g. 45 of 90 gives 0.5. It returns 0 when
     * either value is not positive, avoiding division by zero.
     */
    private float getCraftingProgress() {
        int prog = this.menu.be.syncArray[0]; // 进度推进值
        int maxP = this.menu.be.syncArray[1]; // 进度满值
        if (maxP > 0 && prog > 0) {
            return Math.min((float) prog / maxP, 1.0f);
        }
        return 0.0f;
    }

    public List<Rect2i> getJeiClickAreas() {
        return List.of(new Rect2i(76, 55, 26, 28));
    }

    @Override
    protected int getDeepSlotAmount(int containerSlot) {
        // 槽位 0 和 1 的数量从同步数组的 4 和 5 读取
        if (containerSlot == 0) {
            // Container slot 0 reads sync index 4 and slot 1 reads index 5. Every other slot
            // returns -1, so its normal stack count is shown.
            return this.getMenu().be.syncArray[4];
        } else if (containerSlot == 1) {
            return this.getMenu().be.syncArray[4 + 1];
        }

        return -1; // 其他槽位显示正常物品数量
    }

    @Override
    protected int getBatchUpgradeSlotIndex() {
        return 3;
    }

    @Override
    protected int getStackUpgradeSlotIndex() {
        return 4;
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
