/*
 * Defines the six machine upgrade cards, in batch and stack kinds with three tiers each. Each card
 * has a registry name, a Chinese name, a kind, an effect value, a per-machine install cap and an
 * energy penalty per card. The two names are returned through IModDefinition, and
 * MachineUpgradeItem reads the public fields to build its tooltip.
 */
package com.cysaza.enderio_evolution.util.item;

public enum MachineUpgradeDef implements IModDefinition {

    // 批处理升级卡
    BASIC_BATCH("basic_batch_upgrade", "基础合金批处理升级插件", UpgradeType.BATCH, 0.5f, 16, 0.05f),
    /**
     * For batch cards the value is added per card, so CRYSTALLINE_BATCH at its cap of 8 shows a
     * total bonus of 2.0 × 8 = 16.
     */
    CRYSTALLINE_BATCH("crystalline_batch_upgrade", "晶化合金批处理升级插件", UpgradeType.BATCH, 2.0f, 8, 0.10f),
    STELLAR_BATCH("stellar_batch_upgrade", "恒星合金批处理升级插件", UpgradeType.BATCH, 8.0f, 4, 0.20f),

    // 堆叠升级卡
    BASIC_STACK("basic_stack_upgrade", "基础合金堆叠升级插件", UpgradeType.STACK, 4, 16, 0.01f),
    /**
     * Stack values are whole multipliers, and the tooltip truncates them to int, so any fraction
     * given here would not be shown.
     */
    CRYSTALLINE_STACK("crystalline_stack_upgrade", "晶化合金堆叠升级插件", UpgradeType.STACK, 16, 8, 0.02f),
    STELLAR_STACK("stellar_stack_upgrade", "恒星合金堆叠升级插件", UpgradeType.STACK, 64, 4, 0.04f);

    public enum UpgradeType {
        BATCH, STACK
    }

    public final String name;
    public final String zhName;
    public final UpgradeType type;
    public final float value; // 批处理为加成值，堆叠为倍数
    /**
     * The tooltip multiplies value and energyPenalty by this cap to show totals for a fully filled
     * machine.
     */
    public final int maxInstallLimit;
    public final float energyPenalty; // 能耗惩罚比例

    MachineUpgradeDef(String name, String zhName, UpgradeType type, float value, int maxInstallLimit, float energyPenalty) {
        this.name = name;
        this.zhName = zhName;
        this.type = type;
        this.value = value;
        this.maxInstallLimit = maxInstallLimit;
        this.energyPenalty = energyPenalty;
    }

    @Override
    public String getRegistryName() { return this.name; }

    @Override
    public String getZhName() { return this.zhName; }
}
