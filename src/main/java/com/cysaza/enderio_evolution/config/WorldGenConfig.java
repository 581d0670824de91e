/*
 * Defines two silver-ore world-generation switches under a WorldGen section and exposes them
 * through isEnabled, which maps string keys to those switches.
 */
package com.cysaza.enderio_evolution.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class WorldGenConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue GENERATE_SILVER_ORE;
    public static final ModConfigSpec.BooleanValue GENERATE_SILVER_BADLANDS_BONUS;

    static {
        BUILDER.push("WorldGen");

        // Both switches default to true; the comment text records the intended vein counts and
        // heights, which this class itself does not apply.
        GENERATE_SILVER_ORE = BUILDER.comment(ConfigUtil.localized(
                new String[]{
                        "Whether silver ore (and deepslate silver ore) generates in the Overworld.",
                        "Main veins: 4 attempts per chunk, Y -64~32 (trapezoid). Deep bonus: 0-1 attempts per chunk, Y -64~-48.",
                        "Only affects newly generated chunks."
                },
                new String[]{
                        "银矿石与深层银矿石是否在主世界生成。",
                        "主矿脉：每区块 4 次尝试，Y -64~32（梯形分布）；深层补充：每区块 0~1 次，Y -64~-48。",
                        "改动仅影响新生成的区块。"
                }
        )).define("generateSilverOre", true);

        GENERATE_SILVER_BADLANDS_BONUS = BUILDER.comment(ConfigUtil.localized(
                new String[]{
                        "Whether badlands biomes get the silver high-altitude bonus generation.",
                        "50 attempts per chunk at Y 32~256 (mirrors vanilla gold's badlands bonus).",
                        "Only affects newly generated chunks."
                },
                new String[]{
                        "恶地群系是否启用银矿高位富集生成。",
                        "每区块 50 次尝试，Y 32~256（镜像原版金矿的恶地富集）。",
                        "改动仅影响新生成的区块。"
                }
        )).define("generateSilverBadlandsBonus", true);

        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    /**
     * 获取指定功能是否启用。
     * @param key 功能键名（如 "silver_ore"）
     * @return 是否启用
     */
    public static boolean isEnabled(String key) {
        // Matches exact strings: silver_ore reads GENERATE_SILVER_ORE and silver_ore_badlands
        // reads the badlands bonus switch, each through get() on every call.
        return switch (key) {
            case "silver_ore" -> GENERATE_SILVER_ORE.get();
            case "silver_ore_badlands" -> GENERATE_SILVER_BADLANDS_BONUS.get();
            // Any other key, including a misspelt one or one in different case, counts as disabled
            // rather than raising an error.
            default -> false;
        };
    }
}
