/*
 * Defines generator settings: a Stirling generator section with fixed keys, and one subsection per
 * InfinityGeneratorDef constant, created in a loop. Each infinity tier's pair of config values is
 * stored in INF_GEN_CONFIGS under its enum constant for lookup by tier.
 */
package com.cysaza.enderio_evolution.config;

import com.cysaza.enderio_evolution.util.item.InfinityGeneratorDef;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

public class GeneratorConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue STIRLING_BASE_GEN;
    public static final ModConfigSpec.DoubleValue STIRLING_FUEL_EFFICIENCY;

    public record InfinityGenConfig(ModConfigSpec.IntValue baseRate, ModConfigSpec.DoubleValue tierBonus) {}

    /**
     * Filled once per enum constant by the static loop, so after class load every
     * InfinityGeneratorDef has an entry.
     */
    public static final Map<InfinityGeneratorDef, InfinityGenConfig> INF_GEN_CONFIGS = new EnumMap<>(InfinityGeneratorDef.class);

    static {
        BUILDER.comment(ConfigUtil.localized(
                new String[]{"Generators Settings"},
                new String[]{"发电机相关设置"}
        )).push("Generators");

        // 1. 简单火力发电机
        BUILDER.push("SimpleStirlingGenerator");
        STIRLING_BASE_GEN = BUILDER.comment(ConfigUtil.localized(
                new String[]{"Base generation rate (RF/t)."},
                new String[]{"基础发电速度 (RF/t)。"}
        )).defineInRange("baseGeneration", 30, 1, 1000000);

        STIRLING_FUEL_EFFICIENCY = BUILDER.comment(ConfigUtil.localized(
                new String[]{"Fuel burning efficiency multiplier."},
                new String[]{"燃料燃烧效率乘数 (默认 1.0 即 100%)。"}
        )).defineInRange("fuelEfficiency", 0.8, 0.1, 10.0);
        BUILDER.pop();

        // 2. 无限发电机
        BUILDER.push("InfinityGenerator");
        // Each tier's section is named from def.name, so those names must differ between constants
        // to keep the sections' keys apart.
        for (InfinityGeneratorDef def : InfinityGeneratorDef.values()) {
            BUILDER.push(def.name);
            double tierDefault;
            // Only the default differs per tier; a constant not listed here falls back to 1.0, and
            // players can still change the value within 0.1 to 100.
            switch (def) {
                case CRYSTALLINE -> tierDefault = 1.2;
                case STELLAR -> tierDefault = 1.5;
                default -> tierDefault = 1.0;
            }
            // The base rate defaults to the constant's own baseRate and is capped only at
            // Integer.MAX_VALUE.
            var config = new InfinityGenConfig(
                    BUILDER.comment(ConfigUtil.localized(
                            new String[]{"Base RF/t for this tier."},
                            new String[]{"该等阶基础发电速度 (RF/t)。"}
                    )).defineInRange("baseGeneration", def.baseRate, 1, Integer.MAX_VALUE),

                    BUILDER.comment(ConfigUtil.localized(
                            new String[]{"Extra generation multiplier (e.g. 1.2 = 120%)."},
                            new String[]{"单颗燃料的总产出利用率倍数 (如 1.2 = 120%)。"}
                    )).defineInRange("tierBonus", tierDefault, 0.1, 100.0)
            );
            INF_GEN_CONFIGS.put(def, config);
            BUILDER.pop();
        }
        // Closes InfinityGenerator; the next pop closes the outer Generators section before the
        // spec is built.
        BUILDER.pop();

        BUILDER.pop();
        SPEC = BUILDER.build();
    }
}
