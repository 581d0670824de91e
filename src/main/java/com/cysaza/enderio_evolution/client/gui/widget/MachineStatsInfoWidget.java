/*
 * A 26x28 info widget that draws a button-style background and shows a machine's batch, stack,
 * energy-penalty and max-energy stats in its hover tooltip. On each render it reads four stats and
 * the Shift key state and compares them with cached values. Only on the first render, or when a
 * value differs, does it rebuild the tooltip through updateDynamicTooltip and install it with
 * setTooltip. Integer.MAX_VALUE from the machine is treated as a creative sentinel that swaps
 * lines to fixed purple wording, and holding Shift switches sections to a base/extra/total
 * breakdown.
 */
package com.cysaza.enderio_evolution.client.gui.widget;

import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.util.item.MachineCategory;

import java.text.DecimalFormat;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class MachineStatsInfoWidget extends AbstractWidget {
    /**
     * The machine is queried live on every render rather than copied, so the tooltip tracks its
     * current upgrades.
     */
    private final EvolutionPoweredMachineBlockEntity machine;
    /**
     * Keeps at most two decimals and drops trailing zeros; for example, 25.0 prints as "25" and
     * 12.5 as "12.5".
     */
    private static final DecimalFormat DF = new DecimalFormat("0.##");

    // 统计数据缓存
    private int lastBatches = -1;
    private int lastStackLimit = -1;
    private float lastPenalty = -1f;
    private int lastMaxEnergy = -1;
    private boolean lastShiftState = false;
    /**
     * Forces a build on the first render even when every current stat equals its -1/false starting
     * value, because otherwise no tooltip would ever be set.
     */
    private boolean isFirstRender = true;

    public MachineStatsInfoWidget(int x, int y, EvolutionPoweredMachineBlockEntity machine) {
        // The translated message is also reused as the tooltip's gold, bold title.
        super(x, y, 26, 28, Component.translatable("gui.enderio_evolution.machine_stats"));
        this.machine = machine;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // 渲染背景，悬停时叠加半透明白色
        int u = 0;
        // The background is the widget-sized 26x28 area at (0,228) of the shared 256x256 buttons
        // texture.
        int v = 228;

        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, EvolutionMachineButton.BUTTONS_TEXTURE, getX(), getY(), u, v, getWidth(), getHeight(), 256, 256);

        if (isHovered) {
            // The overlay is drawn after the background so it tints it; 0x40 alpha keeps the
            // texture visible.
            guiGraphics.fill(RenderPipelines.GUI, getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0x40FFFFFF);
        }

        // 检查是否需要更新动态 Tooltip
        int curBatches = machine.getExtraBatches();
        int curStackLimit = machine.getExtraStackLimit();
        float curPenalty = machine.getEnergyPenalty();
        int curMaxEnergy = machine.getMaxEnergyUse();
        boolean curShiftState = Minecraft.getInstance().hasShiftDown();

        // Comparing against the cache avoids rebuilding the component tree every frame. A Shift
        // change alone also triggers a rebuild, which is how the tooltip switches between simple
        // and detailed text while hovered.
        if (isFirstRender || curBatches != lastBatches ||
                curStackLimit != lastStackLimit ||
                curPenalty != lastPenalty ||
                curMaxEnergy != lastMaxEnergy ||
                curShiftState != lastShiftState) {

            isFirstRender = false;
            lastBatches = curBatches;
            lastStackLimit = curStackLimit;
            lastPenalty = curPenalty;
            lastMaxEnergy = curMaxEnergy;
            lastShiftState = curShiftState;

            // The Shift state just read is passed in so the cached mode and the shown mode agree;
            // the stats themselves are re-read inside.
            updateDynamicTooltip(curShiftState);
        }
    }

    private void updateDynamicTooltip(boolean isShiftDown) {
        MutableComponent combinedTooltip = Component.empty();

        // 1. 标题
        combinedTooltip.append(this.getMessage().copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .append("\n");

        // --- 准备复用数值 ---
        int extraB = machine.getExtraBatches();
        int totalB = machine.getLogicalMaxBatches();
        // Base batches are total minus extra; for example, total 5 with extra 3 gives base 2. In
        // creative mode the total is the sentinel, so base is forced to 0 instead of subtracting
        // from MAX_VALUE.
        int baseB = (totalB == Integer.MAX_VALUE) ? 0 : (totalB - extraB);
        // Alloy smelter lines also show every batch figure tripled next to the plain one.
        boolean isAlloySmelter = machine.getMachineCategory() == MachineCategory.ALLOY_SMELTER;
        boolean isCreativeBatch = (totalB == Integer.MAX_VALUE);
        // Creative stack is checked separately from creative batch, so either section can show
        // creative wording on its own.
        boolean isCreativeStack = (machine.getExtraStackLimit() == Integer.MAX_VALUE);

        // --- 准备复用的翻译词条 (Color: LIGHT_PURPLE) ---
        Component creativeLimitBroken = Component.translatable("tooltip.enderio_evolution.stats.creative.limit_broken").withStyle(ChatFormatting.LIGHT_PURPLE);
        Component creativeInstant = Component.translatable("tooltip.enderio_evolution.stats.creative.instant").withStyle(ChatFormatting.LIGHT_PURPLE);
        Component creative21B = Component.translatable("tooltip.enderio_evolution.stats.creative.21b").withStyle(ChatFormatting.LIGHT_PURPLE);
        Component creativeExempt = Component.translatable("tooltip.enderio_evolution.stats.creative.exempt").withStyle(ChatFormatting.LIGHT_PURPLE);

        // 2. 基础批次
        if (isCreativeBatch) {
            combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.base_multiplier", creativeLimitBroken)
                    .withStyle(ChatFormatting.GRAY)).append("\n");
        } else if (isAlloySmelter) {
            // With base 2 this line reads as "x2" and "x6".
            combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.base_multiplier_alloy",
                            Component.literal("x" + baseB).withStyle(ChatFormatting.LIGHT_PURPLE),
                            Component.literal("x" + (baseB * 3)).withStyle(ChatFormatting.GOLD))
                    .withStyle(ChatFormatting.GRAY)).append("\n");
        } else {
            combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.base_multiplier",
                            Component.literal("x" + baseB).withStyle(ChatFormatting.LIGHT_PURPLE))
                    .withStyle(ChatFormatting.GRAY)).append("\n");
        }

        // 3. 并行批次
        if (isCreativeBatch) {
            combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.parallel_creative", creativeInstant)
                    .withStyle(ChatFormatting.GRAY)).append("\n");
        } else if (isShiftDown) {
            // Shift 模式
            if (isAlloySmelter) {
                // With base 2, extra 3 and total 5, this shows 2, 3, 5 and then 6, 9, 15 for the
                // tripled figures.
                combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.parallel_detail_alloy",
                                Component.literal(String.valueOf(baseB)).withStyle(ChatFormatting.WHITE),
                                Component.literal(String.valueOf(extraB)).withStyle(ChatFormatting.GREEN),
                                Component.literal(String.valueOf(totalB)).withStyle(ChatFormatting.AQUA),
                                Component.literal(String.valueOf(baseB * 3)).withStyle(ChatFormatting.WHITE),
                                Component.literal(String.valueOf(extraB * 3)).withStyle(ChatFormatting.GREEN),
                                Component.literal(String.valueOf(totalB * 3)).withStyle(ChatFormatting.GOLD))
                        .withStyle(ChatFormatting.GRAY)).append("\n");
            } else {
                combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.parallel_detail",
                                Component.literal(String.valueOf(baseB)).withStyle(ChatFormatting.WHITE),
                                Component.literal(String.valueOf(extraB)).withStyle(ChatFormatting.GREEN),
                                Component.literal(String.valueOf(totalB)).withStyle(ChatFormatting.AQUA))
                        .withStyle(ChatFormatting.GRAY)).append("\n");
            }
        } else {
            // 简洁模式
            if (isAlloySmelter) {
                // The simple mode shows only the total and, for alloy, the total times three.
                combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.parallel_simple_alloy",
                                Component.literal(String.valueOf(totalB)).withStyle(ChatFormatting.AQUA),
                                Component.literal(String.valueOf(totalB * 3)).withStyle(ChatFormatting.GOLD))
                        .withStyle(ChatFormatting.GRAY)).append("\n");
            } else {
                combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.parallel_simple",
                                Component.literal(String.valueOf(totalB)).withStyle(ChatFormatting.AQUA))
                        .withStyle(ChatFormatting.GRAY)).append("\n");
            }
        }

        // 4. 堆叠限制
        if (isCreativeStack) {
            combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.stack_limit_creative", creative21B)
                    .withStyle(ChatFormatting.GRAY)).append("\n");
        } else {
            int extraS = machine.getExtraStackLimit();
            // The shown stack limit is 64 plus the extra amount; for example, an extra of 32 gives
            // 96.
            String totalSStr = String.valueOf(64 + extraS);
            if (isShiftDown) {
                combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.stack_limit_detail",
                                Component.literal(String.valueOf(extraS)).withStyle(ChatFormatting.GREEN),
                                Component.literal(totalSStr).withStyle(ChatFormatting.AQUA))
                        .withStyle(ChatFormatting.GRAY)).append("\n");
            } else {
                combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.stack_limit_simple",
                                Component.literal(totalSStr).withStyle(ChatFormatting.AQUA))
                        .withStyle(ChatFormatting.GRAY)).append("\n");
            }
        }

        // 5. 能量惩罚
        if (isCreativeBatch) {
            combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.energy_penalty_creative", creativeExempt)
                    .withStyle(ChatFormatting.GRAY)).append("\n");
        } else {
            float penalty = machine.getEnergyPenalty();
            // With a penalty of 1.25, the extra reads "25%" and the total "125%"; a penalty of 1.0
            // gives "0%" and "100%". Any penalty above 1.0 turns both red.
            String extraPenStr = DF.format((penalty - 1.0f) * 100) + "%";
            String totalPenStr = DF.format(penalty * 100) + "%";
            if (isShiftDown) {
                combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.energy_penalty_detail",
                                Component.literal(extraPenStr).withStyle(penalty > 1.0f ? ChatFormatting.RED : ChatFormatting.GREEN),
                                Component.literal(totalPenStr).withStyle(penalty > 1.0f ? ChatFormatting.RED : ChatFormatting.AQUA))
                        .withStyle(ChatFormatting.GRAY)).append("\n");
            } else {
                combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.energy_penalty_simple",
                                Component.literal(totalPenStr).withStyle(penalty > 1.0f ? ChatFormatting.RED : ChatFormatting.AQUA))
                        .withStyle(ChatFormatting.GRAY)).append("\n");
            }
        }

        // 6. 理论最大功耗
        if (isCreativeBatch) {
            // A creative machine reports 0 max energy use, and this line has no trailing newline
            // because it is the last stat.
            combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.max_energy_use",
                            Component.literal("0").withStyle(ChatFormatting.LIGHT_PURPLE))
                    .withStyle(ChatFormatting.GRAY));
        } else {
            // The value gets locale grouping separators, for example 12000 as "12,000" in an
            // English locale.
            String formattedEnergy = String.format("%,d", machine.getMaxEnergyUse());
            combinedTooltip.append(Component.translatable("tooltip.enderio_evolution.stats.max_energy_use",
                            Component.literal(formattedEnergy).withStyle(ChatFormatting.RED))
                    .withStyle(ChatFormatting.GRAY));
        }

        // The Shift hint appears only in simple mode, and is skipped when both batch and stack are
        // creative; the leading newline is needed because the energy line ends without one.
        if (!isShiftDown && !(isCreativeBatch && isCreativeStack)) {
            combinedTooltip.append("\n").append(Component.translatable("tooltip.enderio_evolution.stats.hold_shift"));
        }

        // Each rebuild replaces the whole tooltip rather than editing the previous one.
        this.setTooltip(Tooltip.create(combinedTooltip));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }
}
