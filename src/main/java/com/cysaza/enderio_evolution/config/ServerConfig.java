/*
 * Declares the server settings for the Undying Totem Capacitor's level and durability math as a
 * NeoForge config spec, built once in a static initializer. Each description is picked in English
 * or Chinese from the JVM default locale. The settings are grouped into nested sections by pairing
 * push and pop calls on one shared builder, and only after that is SPEC built from it.
 */
package com.cysaza.enderio_evolution.config;

import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ServerConfig {

    /**
     * This is evaluated once at class load from the JVM default locale, not the in-game language.
     * Any language code containing zh selects the Chinese text.
     */
    private static final boolean IS_ZH = Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT).contains("zh");
    /**
     * Both arrays are always constructed, but only the chosen one is returned. Each of its
     * elements becomes a separate comment line for the setting.
     */
    private static String[] localized(String[] eng, String[] zh) {
        return IS_ZH ? zh : eng;
    }

    /**
     * The builder is shared and mutable, and the static block depends on its push and pop depth,
     * so every push needs a matching pop before build.
     */
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * This is assigned only at the end of the static block, after all sections are closed.
     */
    public static final ModConfigSpec SPEC;

    // 总开关
    public static final ModConfigSpec.BooleanValue ENABLE_CUSTOM_TOTEM_MATH;
    // 效率 (Efficiency) 相关配置
    public static final ModConfigSpec.DoubleValue TOTEM_BASE_LEVEL;
    public static final ModConfigSpec.DoubleValue TOTEM_LEVEL_INCREMENT;
    public static final ModConfigSpec.IntValue TOTEM_MAX_ENCHANT_LIMIT;

    // 耐久 (Unbreaking) 相关配置
    public static final ModConfigSpec.DoubleValue TOTEM_UNBREAKING_INCREMENT;
    public static final ModConfigSpec.IntValue TOTEM_MAX_UNBREAKING_LIMIT;

    static {
        // Opens the outer section, and both inner sections nest under it. A key such as baseLevel
        // therefore sits under UndyingTotemCapacitor and then EfficiencySettings.
        BUILDER.comment(localized(new String[]{"Undying Totem Capacitor Settings"}, new String[]{"不死图腾电容设置"}))
               .push("UndyingTotemCapacitor");

        // This is off by default, and its text says the fixed tier logic applies while it is
        // false.
        ENABLE_CUSTOM_TOTEM_MATH = BUILDER
                .comment(localized(new String[]{
                                "Enable custom calculation logic for the Undying Totem Capacitor.",
                                "If false, it uses the hardcoded vanilla tier logic."},
                                new String[]{
                                "是否启用不死图腾电容的自定义等级计算逻辑。",
                                "如果为 false，将使用默认的硬编码逻辑（效率最高6.0，耐久最高III级）。"}))
                .define("enableCustomMath", false);

        BUILDER.comment(localized(new String[]{"Efficiency Enchantment Settings"}, new String[]{"效率附魔相关设置"}))
               .push("EfficiencySettings");

        TOTEM_BASE_LEVEL = BUILDER
                .comment(localized(new String[]{
                                "The base capacitor level when there is no Efficiency enchantment."},
                                new String[]{
                                "没有任何效率附魔时的初始基础电容等级。"}))
                .defineInRange("baseLevel", 3.5, 0.0, 100.0);

        // Using the stated formula with defaults, Efficiency III gives 3.5 + 3 * 0.5 = 5.0.
        // Efficiency X is capped at 5 and gives 3.5 + 5 * 0.5 = 6.0.
        TOTEM_LEVEL_INCREMENT = BUILDER
                .comment(localized(new String[]{
                                "How much capacitor level is added per Efficiency enchantment level.",
                                "Calculation: Final Level = Base Level + (Effective Enchant Level * Increment)"},
                                new String[]{
                                "每一级效率附魔具体能为电容增加多少级算力。",
                                "最终公式：基础等级 + (有效的附魔等级 * 该增量)。"}))
                .defineInRange("levelIncrementPerEnchant", 0.5, 0.0, 100.0);

        // The range starts at -1 so that the unlimited sentinel is accepted. Anything below -1 or
        // above 255 falls outside the accepted range.
        TOTEM_MAX_ENCHANT_LIMIT = BUILDER
                .comment(localized(new String[]{
                                "Limits the maximum Efficiency *enchantment level* used in the calculation, NOT the final capacitor level.",
                                "For example, if set to 5, an Efficiency X (10) enchant will only be calculated as level 5.",
                                "Set to -1 for unlimited scaling."},
                                new String[]{
                                "限制参与公式计算的【最高效率附魔等级】，而不是限制电容的最终输出等级。",
                                "例如：如果设置为 5，那么即便是附魔出的效率 X (10级)，也按 5 级来参与计算。",
                                "设置为 -1 则不做任何附魔等级限制（无限成长）。"}))
                .defineInRange("maxEnchantLimit", 5, -1, 255);

        // Closing EfficiencySettings here makes the unbreaking section a sibling of it rather than
        // a child.
        BUILDER.pop();

        //Unbreaking Settings
        BUILDER.comment(localized(new String[]{"Unbreaking Enchantment Settings"}, new String[]{"耐久附魔相关设置"}))
                .push("UnbreakingSettings");

        // With defaults, Unbreaking V is capped at 3 levels, which gives 3 * 13.3 = 39.9 percent.
        TOTEM_UNBREAKING_INCREMENT = BUILDER
                .comment(localized(new String[]{
                                "How much expected lifespan (in percent) is added per Unbreaking level.",
                                "Default is 13.3 (which means 13.3%)."},
                                new String[]{
                                "每一级耐久附魔具体能为电容增加多少期望寿命百分比。",
                                "默认值为 13.3（即 13.3% 的寿命延长期望）。填写 100.0 即代表每级延长 100% 预期寿命。"}))
                .defineInRange("unbreakingIncrementPercent", 13.3, 0.0, 1000.0);

        // The same -1 sentinel and 255 upper bound apply as for the efficiency limit.
        TOTEM_MAX_UNBREAKING_LIMIT = BUILDER
                .comment(localized(new String[]{
                                "Limits the maximum Unbreaking *enchantment level* used for durability scaling.",
                                "Set to -1 for unlimited durability scaling."},
                                new String[]{
                                "限制参与耐久消耗概率计算的【最高耐久附魔等级】。",
                                "例如：设为 3 则无论多少级耐久，只会计算前 3 级的加成。",
                                "设置为 -1 则不做限制（无限成长）。"}))
                .defineInRange("maxUnbreakingLimit", 3, -1, 255);

        // Closes UnbreakingSettings.
        BUILDER.pop();
        // This second pop closes the outer section, which leaves the builder at the top level
        // before build.
        BUILDER.pop(); // 弹出最外层 UndyingTotemCapacitor

        SPEC = BUILDER.build();
    }

}
