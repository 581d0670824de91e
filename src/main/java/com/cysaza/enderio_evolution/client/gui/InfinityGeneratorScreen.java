/*
 * Draws an infinity generator screen with an energy bar, a redstone picker, an IO config overlay
 * and an activity widget. The background is drawn first, then a flame that shrinks as the current
 * fuel's energy is used up. Centred labels show the tier multiplier and the current output per
 * tick. Hovering the output label shows a tooltip with the fuel's name, total energy and remaining
 * energy. All of these figures are read directly from fields on the menu's block entity.
 */
package com.cysaza.enderio_evolution.client.gui;

import com.enderio.enderio.client.content.machines.gui.screen.base.MachineScreen;
import com.enderio.enderio.client.content.machines.gui.widget.ActivityWidget;
import com.enderio.enderio.client.content.machines.gui.widget.NewCapacitorEnergyWidget;
import com.enderio.enderio.client.foundation.widgets.RedstoneControlPickerWidget;
import com.enderio.enderio.foundation.lang.EIOCommonLang;
import com.cysaza.enderio_evolution.common.blockentity.InfinityGeneratorBlockEntity;
import com.cysaza.enderio_evolution.common.menu.InfinityGeneratorMenu;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class InfinityGeneratorScreen extends MachineScreen<InfinityGeneratorMenu> {

    /**
     * The pattern has no fraction digits, so the rate is shown as a whole number. DecimalFormat's
     * default half-even rounding turns 12.5 into "12".
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("0");

    public static final Identifier BG_TEXTURE = Identifier.parse("enderio_evolution:textures/gui/screen/infinity_generator.png");

    public InfinityGeneratorScreen(InfinityGeneratorMenu menu, Inventory playerInventory, Component title) {
        // The image is 176x196, which places the inventory label at 196 - 93 = 103.
        super(menu, playerInventory, title, 176, 196);

        this.inventoryLabelY = imageHeight - 93;
        this.shouldRenderLabels = true;
    }

    @Override
    protected void init() {
        super.init();

        addRenderableOnly(new NewCapacitorEnergyWidget(leftPos + 7, topPos + 15, menu::getEnergyStorage,
                menu.getBlockEntity()::isCapacitorInstalled));

        addRenderableWidget(new RedstoneControlPickerWidget(leftPos + 154, topPos + 6, menu::getRedstoneControl,
                menu::setRedstoneControl, EIOCommonLang.REDSTONE_MODE));

        // The overlay covers a 162x85 area starting at (7, 25), and the button at (154, 24)
        // toggles it.
        var overlay = addIOConfigOverlay(1, leftPos + 7, topPos + 25, 162, 85);
        addIOConfigButton(leftPos + 154, topPos + 24, overlay);
        addRenderableOnly(new ActivityWidget(leftPos + 153, topPos + 77, menu.getBlockEntity()::getMachineStates, true));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The base background is drawn first so this screen's texture and flame paint over it.
        super.extractBackground(graphics, mouseX, mouseY, partialTick);

        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                BG_TEXTURE,
                leftPos, topPos,
                0, 0,
                imageWidth, imageHeight,
                256, 256
        );

        InfinityGeneratorBlockEntity be = menu.getBlockEntity();
        // Draws the flame only while fuel energy remains and the total is positive, which also
        // keeps the division below safe.
        if (be.remainingEnergyToGenerate > 0 && be.currentFuelTotalVal > 0) {
            int flameMaxHeight = 15;
            // 燃烧时间进度条 (倒计时形式)
            float progress = (float) be.remainingEnergyToGenerate / (float) be.currentFuelTotalVal;
            progress = Math.max(0, Math.min(1.0f, progress));

            int flameHeight = (int) (progress * (float) flameMaxHeight);
            int emptySpace = flameMaxHeight - flameHeight;

            // 只绘制火焰底部的 flameHeight 个像素
            // 绘制起始Y = topPos + 71 + emptySpace
            graphics.blit(RenderPipelines.GUI_TEXTURED, BG_TEXTURE,
                    leftPos + 80, topPos + 71 + emptySpace,
                    176, emptySpace,
                    15, flameHeight,
                    256, 256);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);

        InfinityGeneratorBlockEntity be = menu.getBlockEntity();
        // 绘制倍率
        MutableComponent multComp = Component.translatable("gui.enderio_evolution.generator.multiplier", be.tier.multiplier);
        // 绘制功率
        MutableComponent genComp = Component.translatable("gui.enderio_evolution.generator.generating", FORMAT.format(be.currentEnergyPerTick));
        // Label coordinates are relative to the GUI origin. This centres the output text
        // horizontally, and its position is reused for the hover check.
        int textX = this.imageWidth / 2 - this.font.width(genComp.getString()) / 2;
        int textY = 29;

        graphics.text(this.font, multComp, this.imageWidth / 2 - this.font.width(multComp.getString()) / 2, 18, 0xFF404040, false);
        // The output text turns green while energy is being produced and stays dark grey at zero.
        graphics.text(this.font, genComp, textX, textY, be.currentEnergyPerTick > 0 ? 0xFF007700 : 0xFF404040, false);

        // 绘制 Tooltip (鼠标悬停检测)
        int relMouseX = mouseX - this.leftPos;
        // Converts the mouse position into the same GUI-relative space the labels use. The hit box
        // is the text's width by one font line, with inclusive edges.
        int relMouseY = mouseY - this.topPos;

        // 功率文字所在的矩形区域
        if (relMouseX >= textX && relMouseX <= textX + this.font.width(genComp.getString()) &&
                relMouseY >= textY && relMouseY <= textY + this.font.lineHeight) {

            // 只有在燃烧且有内容时才显示
            if (be.remainingEnergyToGenerate > 0 && !be.currentFuelName.isEmpty()) {
                List<Component> tooltip = new ArrayList<>();

                // 从 BlockEntity 获取信息
                Item fuelItem = BuiltInRegistries.ITEM.getValue(Identifier.parse(be.currentFuelName));
                Component nameComp;

                if (fuelItem == null || fuelItem == Items.AIR) {
                    nameComp = Component.literal(be.currentFuelName);
                } else {
                    nameComp = new ItemStack(fuelItem).getHoverName();
                }

                // 名称: 金色
                tooltip.add(Component.translatable("tooltip.enderio_evolution.generator.fuel_name", nameComp.copy().withStyle(ChatFormatting.GOLD)).withStyle(ChatFormatting.GRAY));
                // 总量: 青色
                tooltip.add(Component.translatable("tooltip.enderio_evolution.generator.fuel_total", be.currentFuelTotalVal).withStyle(ChatFormatting.AQUA));
                // 剩余: 绿色
                tooltip.add(Component.translatable("tooltip.enderio_evolution.generator.fuel_remain", be.remainingEnergyToGenerate).withStyle(ChatFormatting.GREEN));

                // Queues the three-line tooltip (name, total, remaining) to render on the next
                // frame at the cursor.
                graphics.setComponentTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
            }
        }
    }
}
