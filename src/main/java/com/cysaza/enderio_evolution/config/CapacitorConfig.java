/*
 * Builds the NeoForge config spec for the undying totem capacitor: a master switch plus formula
 * parameters for the efficiency and unbreaking enchantments, each group in its own nested section.
 * Every value is defined in the static initializer, whose push and pop calls must balance before
 * SPEC is built. ConfigUtil picks English or Chinese comment text when the class loads.
 */
package com.cysaza.enderio_evolution.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class CapacitorConfig {
    /**
     * Filled only by the static block; nothing is added to it after SPEC is built.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec SPEC;

    // 是否启用配置文件中的数学参数，默认设为false
    public static final ModConfigSpec.BooleanValue ENABLE_CUSTOM_TOTEM_MATH;

    // 效率公式参数
    public static final ModConfigSpec.DoubleValue TOTEM_BASE_LEVEL;
    public static final ModConfigSpec.DoubleValue TOTEM_LEVEL_INCREMENT;
    public static final ModConfigSpec.IntValue TOTEM_MAX_ENCHANT_LIMIT;

    // 耐久公式参数
    public static final ModConfigSpec.DoubleValue TOTEM_UNBREAKING_INCREMENT;
    public static final ModConfigSpec.IntValue TOTEM_MAX_UNBREAKING_LIMIT;

    static {
        BUILDER.comment(ConfigUtil.localized(
                new String[]{"Undying Totem Capacitor Settings"},
                new String[]{"不死图腾电容设置"}
        )).push("UndyingTotemCapacitor");

        ENABLE_CUSTOM_TOTEM_MATH = BUILDER.comment(ConfigUtil.localized(
                new String[]{
                        "Enable custom calculation logic for the Undying Totem Capacitor.",
                        "If false, it uses the hardcoded vanilla tier logic."
                },
                new String[]{
                        "是否启用不死图腾电容的自定义等级计算逻辑。",
                        "如果为 false，将使用默认的硬编码逻辑。"
                }
        )).define("enableCustomMath", false); // 默认设置为false

        // 不死图腾电容的效率设置
        BUILDER.comment(ConfigUtil.localized(
                new String[]{"Efficiency Enchantment Settings"},
                new String[]{"效率附魔相关设置"}
        )).push("EfficiencySettings");

        TOTEM_BASE_LEVEL = BUILDER.comment(ConfigUtil.localized(
                new String[]{"Base capacitor level."},
                new String[]{"基础电容等级。"}
        )).defineInRange("baseLevel", 3.5, 0.0, 100.0); // 默认基础等级为 3.5

        TOTEM_LEVEL_INCREMENT = BUILDER.comment(ConfigUtil.localized(
                new String[]{"Level increment per Enchantment."},
                new String[]{"每级效率附魔增加算力。"}
        )).defineInRange("levelIncrementPerEnchant", 0.5, 0.0, 100.0);

        // The lower bound is -1 rather than 0 so that the value the comment text calls unlimited
        // passes range validation.
        TOTEM_MAX_ENCHANT_LIMIT = BUILDER.comment(ConfigUtil.localized(
                new String[]{"Max enchantment limit (-1 for unlimited)."},
                new String[]{"最高效率附魔等级限制（-1 为无限制）。"}
        )).defineInRange("maxEnchantLimit", 5, -1, 255);

        BUILDER.pop();

        // 不死图腾电容的耐久设置
        BUILDER.comment(ConfigUtil.localized(
                new String[]{"Unbreaking Enchantment Settings"},
                new String[]{"耐久附魔相关设置"}
        )).push("UnbreakingSettings");

        // Given in percent, not as a fraction: the default 13.3 means 13.3% per level, and the
        // range allows up to 1000.
        TOTEM_UNBREAKING_INCREMENT = BUILDER.comment(ConfigUtil.localized(
                new String[]{"Lifespan % added per Unbreaking level."},
                new String[]{"每级耐久附魔延长的期望寿命百分比。"}
        )).defineInRange("unbreakingIncrementPercent", 13.3, 0.0, 1000.0);

        TOTEM_MAX_UNBREAKING_LIMIT = BUILDER.comment(ConfigUtil.localized(
                new String[]{"Max Unbreaking limit (-1 for unlimited)."},
                new String[]{"最高耐久附魔等级限制（-1 为无限制）。"}
        )).defineInRange("maxUnbreakingLimit", 3, -1, 255);

        // Two pops close UnbreakingSettings and then the outer UndyingTotemCapacitor section;
        // without both, the builder would still be nested when SPEC is built.
        BUILDER.pop();
        BUILDER.pop();

        // Built last so every value defined above belongs to this spec.
        SPEC = BUILDER.build();
    }
}
