/*
 * Adds a Jade tooltip energy bar for capacitor banks in two halves joined by an NBT tag. On the
 * server, JadeDataProvider copies stored and maximum energy as longs under EvoEnergy and
 * EvoMaxEnergy. On the client, JadeTooltipRenderer reads those keys back, formats them with
 * k/M/G/T suffixes and draws a dark red progress bar. The plugin class only registers each half:
 * the provider against the block entity class and the renderer against the block class, so key
 * names and classes must stay in step.
 */
package com.cysaza.enderio_evolution.compat.jade;

import com.enderio.enderio.foundation.io.energy.ILargeMachineEnergyStorage;
import com.enderio.enderio.foundation.io.energy.IMachineEnergyStorage;
import com.cysaza.enderio_evolution.common.block.EvolutionCapacitorBankBlock;
import com.cysaza.enderio_evolution.common.blockentity.EvolutionCapacitorBankBlockEntity;

import java.text.DecimalFormat;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.BoxStyle;
import snownee.jade.api.ui.IElementHelper;
import snownee.jade.api.ui.ProgressStyle;

@WailaPlugin
public class EvolutionJadePlugin implements IWailaPlugin {

    // 数据与渲染使用各自独立的 ID
    public static final Identifier CAPACITOR_DATA = Identifier.fromNamespaceAndPath("enderio_evolution", "capacitor_bank_data");
    public static final Identifier CAPACITOR_RENDER = Identifier.fromNamespaceAndPath("enderio_evolution", "capacitor_bank_render");

    @Override
    public void register(IWailaCommonRegistration registration) {
        // 注册 Common Provider，只向 EvolutionCapacitorBankBlockEntity 注入数据
        registration.registerBlockDataProvider(JadeDataProvider.INSTANCE, EvolutionCapacitorBankBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // 注册 Client Component，只在 EvolutionCapacitorBankBlock 上渲染悬停 UI
        registration.registerBlockComponent(JadeTooltipRenderer.INSTANCE, EvolutionCapacitorBankBlock.class);
    }

    // ==========================================
    // 数据层：服务端抓取真实的超大能量
    // ==========================================
    public enum JadeDataProvider implements IServerDataProvider<BlockAccessor> {
        INSTANCE;

        @Override
        public Identifier getUid() {
            return CAPACITOR_DATA;
        }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            // Any other block entity, or a storage that is not the large variant checked next,
            // leaves the tag without the keys, and the renderer then draws nothing.
            if (accessor.getBlockEntity() instanceof EvolutionCapacitorBankBlockEntity bank) {
                IMachineEnergyStorage energyStorage = bank.getExposedEnergyStorage();
                if (energyStorage instanceof ILargeMachineEnergyStorage largeEnergy) {
                    // Written as longs so large capacities are carried whole; these key names must
                    // match the ones the renderer reads.
                    data.putLong("EvoEnergy", largeEnergy.getLargeEnergyStored());
                    data.putLong("EvoMaxEnergy", largeEnergy.getLargeMaxEnergyStored());
                }
            }
        }
    }

    // ==========================================
    // 渲染层：客户端画能量条
    // ==========================================
    public enum JadeTooltipRenderer implements IBlockComponentProvider {
        INSTANCE;

        /**
         * The pattern keeps at most two decimals and drops trailing zeros, so 1.50 prints as 1.5
         * and 2.00 as 2; the decimal separator follows the default locale.
         */
        private static final DecimalFormat FORMATTER = new DecimalFormat("#.##");

        @Override

        public Identifier getUid() {
            return CAPACITOR_RENDER;
        }

        /**
         * Adds nothing unless both keys exist and the maximum is positive; because of this order,
         * JadeEnergyStorage is removed as soon as both keys exist, even when the maximum is zero
         * and no bar follows.
         */
        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag data = accessor.getServerData();

            // A missing key means the server side wrote nothing for this block.
            if (!data.contains("EvoEnergy") || !data.contains("EvoMaxEnergy")) {
                return;
            }

            // 移除 Jade 默认的能量存储数据，避免重复显示
            data.remove("JadeEnergyStorage");

            long current = data.getLongOr("EvoEnergy", 0L);
            long max = data.getLongOr("EvoMaxEnergy", 0L);

            // 最大容量为 0 时不显示
            if (max <= 0) return;

            IElementHelper helper = IElementHelper.get();

            // 格式化大数显示
            String currentStr = formatEnergy(current) + "FE";
            String maxStr = formatEnergy(max) + "FE";

            // 构建如 "500k / 10M FE"
            String currentFormatted = ChatFormatting.WHITE + currentStr;
            // The jade.fe translation gets the white-prefixed current value and the plain maximum
            // as its two arguments, e.g. 1.5MFE and 10MFE.
            Component text = Component.translatable("jade.fe", currentFormatted, maxStr);

            // 计算比例 (防 NaN 报错)
            float progress = (float) ((double) current / max);

            // 深红色进度条
            ProgressStyle style = helper.progressStyle()
                    .color(0xffaa0000, 0xff660000);

            // 装入悬浮窗！
            tooltip.add(helper.progress(progress, text, style, BoxStyle.getNestedBox(), true));
        }

        @Override
        public int getDefaultPriority() {
            return 999; // 较晚执行
        }

        /**
         * Scales by powers of 1000 and takes the first suffix whose bound the value is below: 999
         * stays 999, 1500 becomes 1.5k, 1,234,567 becomes 1.23M, and anything from 10^12 up uses
         * T. Values below 1000, negatives included, are printed unscaled.
         */
        private String formatEnergy(long energy) {
            if (energy < 1000) return String.valueOf(energy);
            if (energy < 1_000_000) return FORMATTER.format(energy / 1_000.0) + "k";
            if (energy < 1_000_000_000) return FORMATTER.format(energy / 1_000_000.0) + "M";
            // The L suffix is needed because 10^12 does not fit in an int; the earlier bounds do.
            if (energy < 1_000_000_000_000L) return FORMATTER.format(energy / 1_000_000_000.0) + "G";
            return FORMATTER.format(energy / 1_000_000_000_000.0) + "T";
        }
    }
}
