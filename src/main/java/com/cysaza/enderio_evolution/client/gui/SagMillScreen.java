/*
 * Client screen for a tiered sag mill. The constructor takes its width, energy position and layout
 * from the menu's tier and builds a texture path from the tier name. init adds two toggle buttons
 * and an activity light; the buttons read flags from the block entity's synced int array and send
 * a toggle payload. The background and tooltip read that same array for per-lane progress,
 * grinding-ball durability and float multipliers stored as raw int bits. Deep-slot amounts and
 * upgrade slot indices are counted from the menu's slot count, leaving out the last 36 slots.
 */
package com.cysaza.enderio_evolution.client.gui;

import com.enderio.enderio.client.content.machines.gui.widget.ActivityWidget;
import com.cysaza.enderio_evolution.client.gui.base.DeepStorageScreen;
import com.cysaza.enderio_evolution.client.gui.widget.EvolutionMachineButton;
import com.cysaza.enderio_evolution.common.menu.SagMillMenu;
import com.cysaza.enderio_evolution.network.SagMillTogglePayload;
import com.cysaza.enderio_evolution.util.item.SagMillDef;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class SagMillScreen extends DeepStorageScreen<SagMillMenu> {

    private final SagMillDef tier;
    private final SagMillMenu.LayoutConfig cfg;
    private final Identifier bgTexture;

    public SagMillScreen(SagMillMenu menu, Inventory playerInventory, Component title) {
        // Width and energy position come from the tier, so every tier's screen uses its own size;
        // the height is fixed at 234.
        super(menu, playerInventory, title,
                SagMillMenu.getBgWidth(menu.getTier()), 234,
                SagMillMenu.getBgWidth(menu.getTier()) - 22, 6,
                ((SagMillMenu.getBgWidth(menu.getTier()) - 176) / 2) + 7, 140,
                SagMillMenu.LayoutConfig.getConfig(menu.getTier()).energyX,
                SagMillMenu.LayoutConfig.getConfig(menu.getTier()).energyY
        );

        this.tier = menu.getTier();
        this.cfg = SagMillMenu.LayoutConfig.getConfig(this.tier);

        // (imageWidth - 176) / 2 + 8 centres the 176-wide inventory label area on a wider
        // background; a width of 216 gives an x of 28.
        this.inventoryLabelX = (this.imageWidth - 176) / 2 + 8;
        this.inventoryLabelY = this.imageHeight - 94;
        this.titleLabelX = 8;
        this.titleLabelY = 6;

        this.shouldRenderLabels = true;

        // The "_sag_mill" suffix is removed from the tier name, so a tier named x_sag_mill loads
        // textures/gui/screen/sag_mill/x.png.
        this.bgTexture = Identifier.fromNamespaceAndPath("enderio_evolution", "textures/gui/screen/sag_mill/" + this.tier.name.replace("_sag_mill", "") + ".png");
    }

    @Override
    protected void init() {
        super.init();

        // === 左侧配置按钮区 (仅研磨球运行 & 自动分发) ===
        int btnX = this.leftPos + LEFT_BTN_START_X; // 侧边按钮起始X
        // The flag at global offset + 2 counts as on only when it equals 1. Clicking sends toggle
        // index 0, and the button shows the new state once the server syncs it back.
        int dataIndexOnlyBall = this.getMenu().blockEntity.getGlobalOffset() + 2;
        this.addRenderableWidget(new EvolutionMachineButton(
                btnX, this.topPos + LEFT_BTN_START_Y + LEFT_BTN_SPACING, 1, 30, 28, 30,
                Component.translatable("gui.enderio_evolution.run_only_with_ball"),
                () -> this.menu.blockEntity.syncArray[dataIndexOnlyBall] == 1,
                () -> ClientPacketDistributor.sendToServer(new SagMillTogglePayload(this.getMenu().containerId, 0))
        ));
        // Same pattern as the first button: the flag is read at global offset + 3 and the payload
        // uses toggle index 1.
        int dataIndexAutoDist = this.getMenu().blockEntity.getGlobalOffset() + 3;
        this.addRenderableWidget(new EvolutionMachineButton(
                btnX, this.topPos + LEFT_BTN_START_Y + 2 * LEFT_BTN_SPACING, 1, 59, 28, 59,
                Component.translatable("gui.enderio_evolution.auto_distribute_inputs"),
                () -> this.menu.blockEntity.syncArray[dataIndexAutoDist] == 1,
                () -> ClientPacketDistributor.sendToServer(new SagMillTogglePayload(this.getMenu().containerId, 1))
        ));

        // 状态灯(活动指示器)
        this.addRenderableOnly(
                new ActivityWidget(
                        this.leftPos + cfg.indicatorX,
                        this.topPos + cfg.indicatorY,
                        this.getMenu().getBlockEntity()::getMachineStates,
                        true
                )
        );
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        graphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);

        int barStartX = cfg.ballBarX;
        int barY = cfg.ballBarY;
        int relMouseX = mouseX - this.leftPos;
        int relMouseY = mouseY - this.topPos;

        // Both ends of each bound are inclusive, so the hover area runs from ballBarX to ballBarX
        // + 4 and from ballBarY to ballBarY + 16.
        if (relMouseX >= barStartX && relMouseX <= barStartX + 4 && relMouseY >= barY && relMouseY <= barY + 16) {
            int globalRemain = this.getMenu().getBlockEntity().syncArray[2];
            int globalMaxDur = this.getMenu().getBlockEntity().syncArray[3];

            // A max durability of 0 means there is no ball pool, so no tooltip is shown.
            if (globalMaxDur > 0) {
                // The multipliers are floats synced as raw int bits, so they must be decoded with
                // intBitsToFloat. Each one is shown as a truncated percent, so 1.255 becomes 125.
                float outMult = Float.intBitsToFloat(this.getMenu().getBlockEntity().syncArray[4]);
                float bonusMult = Float.intBitsToFloat(this.getMenu().getBlockEntity().syncArray[5]);
                float powerMult = Float.intBitsToFloat(this.getMenu().getBlockEntity().syncArray[6]);

                List<Component> list = new ArrayList<>();
                list.add(Component.translatable("tooltip.enderio_evolution.grinding_ball.pool", globalRemain, globalMaxDur).withStyle(ChatFormatting.GREEN));
                list.add(Component.translatable("tooltip.enderio_evolution.grinding_ball.output", (int)(outMult * 100)).withStyle(ChatFormatting.AQUA));
                list.add(Component.translatable("tooltip.enderio_evolution.grinding_ball.bonus", (int)(bonusMult * 100)).withStyle(ChatFormatting.AQUA));
                // The suppression note appears only when the output or bonus multiplier is above
                // 4.0 and power is at least 0.5. At power 1.0 or more the note reads full,
                // otherwise half; for example, output 4.5 with power 0.75 shows 75 and the half
                // note. Both branches show the power line.
                if ((outMult > 4.0f || bonusMult > 4.0f) && powerMult >= 0.5f) {
                    list.add(Component.translatable("tooltip.enderio_evolution.grinding_ball.power", (int)(powerMult * 100)).withStyle(ChatFormatting.RED));
                    if (powerMult >= 1.0f) {
                        list.add(Component.translatable("tooltip.enderio_evolution.grinding_ball.suppressed_full").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
                    } else {
                        list.add(Component.translatable("tooltip.enderio_evolution.grinding_ball.suppressed_half").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                    }
                } else {
                    list.add(Component.translatable("tooltip.enderio_evolution.grinding_ball.power", (int)(powerMult * 100)).withStyle(ChatFormatting.RED));
                }
                graphics.setComponentTooltipForNextFrame(this.font, list, mouseX, mouseY);
            }
        }
    }

    @Override
    public void extractEvolutionBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, this.bgTexture, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, 256, 256);

        // Each lane uses seven ints starting at p * 7; the first two are its progress and its max.
        for (int p = 0; p < tier.parallelCount; p++) {
            int prog = this.getMenu().getBlockEntity().syncArray[p * 7];
            int maxP = this.getMenu().getBlockEntity().syncArray[p * 7 + 1];

            // Skipping a max of 0 avoids dividing by zero, and skipping a progress of 0 draws
            // nothing for idle lanes.
            if (maxP > 0 && prog > 0) {
                // The height is truncated to 12 pixels scale: 50 out of 200 gives 3 pixels, drawn
                // from the top of the arrow using texture rows starting at v 244.
                int renderHeight = (int) (((float) prog / maxP) * 12);
                graphics.blit(
                        RenderPipelines.GUI_TEXTURED,
                        this.bgTexture,
                        this.leftPos + cfg.laneStartX[p] + 3,
                        this.topPos + cfg.getProgY(),
                        0, 244,
                        10, renderHeight,
                        256, 256
                );
            }
        }

        // Indices 2 to 6 are read from fixed positions, which fall inside lane 0's seven-int
        // block.
        int globalRemain = this.getMenu().getBlockEntity().syncArray[2];
        int globalMaxDur = this.getMenu().getBlockEntity().syncArray[3];
        if (globalMaxDur > 0 && globalRemain > 0) {
            // The ratio is capped at 1 so the bar never grows past 16 pixels. It fills upward from
            // the bottom: 300 out of 1000 gives 4 pixels, starting 4 pixels above ballBarY + 16.
            float ratio = Math.min(1.0f, (float) globalRemain / globalMaxDur);
            int currentBarHeight = (int) (ratio * 16);
            int startY = this.topPos + cfg.ballBarY + 16 - currentBarHeight;
            graphics.fill(RenderPipelines.GUI, this.leftPos + cfg.ballBarX, startY, this.leftPos + cfg.ballBarX + 4, this.topPos + cfg.ballBarY + 16, 0xFFFF0000);
        }
    }

    /**
     * The rectangles are relative to the screen origin, with no leftPos or topPos added, and each
     * matches one lane's 10 by 12 progress blit.
     */
    public List<Rect2i> getArrowAreas() {
        List<Rect2i> areas = new ArrayList<>();
        for (int p = 0; p < tier.parallelCount; p++) {
            areas.add(new Rect2i(cfg.laneStartX[p] + 3, cfg.getProgY(), 10, 12));
        }
        return areas;
    }

    @Override
    protected int getDeepSlotAmount(int containerSlot) {
        int gOff = this.getMenu().blockEntity.getGlobalOffset();
        // Only container slots below the last 36 map to synced amounts, at global offset + 4 +
        // slot; any other index returns -1.
        if (containerSlot >= 0 && containerSlot < this.getMenu().slots.size() - 36) {
            return this.getMenu().blockEntity.syncArray[gOff + 4 + containerSlot];
        }
        return -1;
    }

    @Override
    protected int getBatchUpgradeSlotIndex() {
        // The batch upgrade slot is the second slot before the final 36, and the stack upgrade
        // slot is the one directly before them.
        return this.getMenu().slots.size() - 36 - 2;
    }

    @Override
    protected int getStackUpgradeSlotIndex() {
        return this.getMenu().slots.size() - 36 - 1;
    }

    @Override
    protected boolean isUpgradePopupOpen() {
        // The popup's open state lives in the menu, not the screen.
        return this.getMenu().isUpgradePopupOpen;
    }

    @Override
    protected void toggleUpgradePopup() {
        this.getMenu().toggleUpgradePopup();
    }
}
