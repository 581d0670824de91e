/*
 * Upgrade-card item bound to one MachineUpgradeDef, which it exposes through getUpgradeDef and
 * uses to build its tooltip. On the client with Shift held, the tooltip shows the card's effect
 * and its total at the install cap. Batch cards also show the energy penalty per card and at the
 * cap. In every other case the tooltip shows only a hold-Shift hint.
 */
package com.cysaza.enderio_evolution.util.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public class MachineUpgradeItem extends Item {
    private final MachineUpgradeDef upgradeDef;

    public MachineUpgradeItem(Properties properties, MachineUpgradeDef upgradeDef) {
        // The stack size is set to 64 whatever the passed-in properties say.
        super(properties.stacksTo(64));
        this.upgradeDef = upgradeDef;
    }

    public MachineUpgradeDef getUpgradeDef() {
        return this.upgradeDef;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> builder, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, display, builder, tooltipFlag);

        // The dist test runs first, so Minecraft.getInstance() is only reached on the client; on a
        // dedicated server the else branch runs.
        if (FMLEnvironment.getDist() == Dist.CLIENT && Minecraft.getInstance().hasShiftDown()) {
            int maxLimit = upgradeDef.maxInstallLimit;
            // Totals assume the cap is fully used and are truncated by the int cast: BASIC_BATCH
            // gives 0.5 × 16 = 8, and BASIC_STACK gives 4 × 16 = 64.
            int totalBonus = (int) (upgradeDef.value * maxLimit);
            // The penalty is scaled to a whole percent at the cap, for example 0.10 × 8 × 100 = 80
            // for CRYSTALLINE_BATCH; each batch tier works out to 80.
            int totalPenalty = (int) (upgradeDef.energyPenalty * maxLimit * 100);

            if (upgradeDef.type == MachineUpgradeDef.UpgradeType.BATCH) {
                // --- 批处理升级卡 Tooltip ---
                builder.accept(Component.translatable("tooltip.enderio_evolution.upgrade.batch.desc").withStyle(ChatFormatting.GRAY));
                builder.accept(Component.translatable("tooltip.enderio_evolution.upgrade.batch.effect",
                        Component.literal(String.valueOf(upgradeDef.value)).withStyle(ChatFormatting.GREEN)
                ).withStyle(ChatFormatting.GRAY));
                builder.accept(Component.translatable("tooltip.enderio_evolution.upgrade.batch.effect_sag_mill").withStyle(ChatFormatting.DARK_GREEN));
                builder.accept(Component.translatable("tooltip.enderio_evolution.upgrade.batch.effect_alloy_smelter").withStyle(ChatFormatting.DARK_GREEN));

                builder.accept(Component.translatable("tooltip.enderio_evolution.upgrade.limit",
                        Component.literal(String.valueOf(maxLimit)).withStyle(ChatFormatting.AQUA),
                        Component.literal(String.valueOf(totalBonus)).withStyle(ChatFormatting.AQUA)
                ).withStyle(ChatFormatting.DARK_GRAY));

                // The first argument is the penalty for a single card as a percent (BASIC_BATCH
                // 0.05 gives 5%); the second is the total at the cap.
                builder.accept(Component.translatable("tooltip.enderio_evolution.upgrade.penalty",
                        Component.literal((int)(upgradeDef.energyPenalty * 100) + "%").withStyle(ChatFormatting.RED),
                        Component.literal(totalPenalty + "%").withStyle(ChatFormatting.DARK_RED)
                ).withStyle(ChatFormatting.RED));

            } else if (upgradeDef.type == MachineUpgradeDef.UpgradeType.STACK) {
                // --- 堆叠升级卡 Tooltip ---
                builder.accept(Component.translatable("tooltip.enderio_evolution.upgrade.stack.desc").withStyle(ChatFormatting.GRAY));
                // The multiplier is cast to int, so 16.0 prints as "16", while the batch effect
                // above keeps the float text, such as "0.5".
                builder.accept(Component.translatable("tooltip.enderio_evolution.upgrade.stack.effect",
                        Component.literal(String.valueOf((int)upgradeDef.value)).withStyle(ChatFormatting.GREEN)
                ).withStyle(ChatFormatting.GRAY));
                // 合金炉专属展示
                builder.accept(Component.translatable("tooltip.enderio_evolution.upgrade.stack.effect_alloy_smelter").withStyle(ChatFormatting.DARK_GREEN));

                // This reuses the batch limit key; here the second number is the multiplier summed
                // over the cap, for example 64 × 4 = 256 for STELLAR_STACK.
                builder.accept(Component.translatable("tooltip.enderio_evolution.upgrade.limit",
                        Component.literal(String.valueOf(maxLimit)).withStyle(ChatFormatting.AQUA),
                        Component.literal(String.valueOf(totalBonus)).withStyle(ChatFormatting.AQUA)
                ).withStyle(ChatFormatting.DARK_GRAY));
            }
        } else {
            // Shown on a server dist as well as on the client when Shift is up.
            builder.accept(Component.translatable("tooltip.enderio_evolution.hold_shift").withStyle(ChatFormatting.GRAY));
        }
    }
}
