/*
 * Builds the machine-upgrade config in two sections. Under Upgrades, each MachineUpgradeDef except
 * those with the CREATIVE operation gets value, maxLimit and energyPenalty, stored in
 * UPGRADE_CONFIGS. Under Utilization, each MachineCategory that supports any upgrade gets one
 * multiplier per upgrade type it lists, stored in UTILIZATIONS by category and then type. Defaults
 * come from the enum constants, so a new constant brings its own keys.
 */
package com.cysaza.enderio_evolution.config;

import com.cysaza.enderio_evolution.util.item.MachineCategory;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef.ModifierOperation;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef.UpgradeType;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

public class UpgradeConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec SPEC;

    public record UpgradeConfigData(
            ModConfigSpec.DoubleValue value,
            ModConfigSpec.IntValue maxLimit,
            ModConfigSpec.DoubleValue energyPenalty) {
    }

    /**
     * Creative upgrades are skipped in the loop below, so looking one up here returns null.
     */
    public static final Map<MachineUpgradeDef, UpgradeConfigData> UPGRADE_CONFIGS = new EnumMap<>(MachineUpgradeDef.class);

    // 每类机器对各插件类型分别设置利用率
    public static final Map<MachineCategory, Map<UpgradeType, ModConfigSpec.DoubleValue>> UTILIZATIONS = new EnumMap<>(MachineCategory.class);

    static {
        BUILDER.comment(ConfigUtil.localized(
                new String[]{"Machine Upgrade Settings"},
                new String[]{"机器升级插件相关设置"}
        )).push("Upgrades");

        for (MachineUpgradeDef def : MachineUpgradeDef.values()) {
            // 跳过创造插件
            if (def.operation == ModifierOperation.CREATIVE) continue;

            BUILDER.push(def.name);

            // Only ADD gets the flat wording; every other non-creative operation gets the
            // multiplier wording.
            String[] baseEn = def.operation == ModifierOperation.ADD
                    ? new String[]{"Flat bonus value (e.g. 0.5 means +0.5 per upgrade)."}
                    : new String[]{"Multiplier bonus value (e.g. 0.3 means +30% per upgrade)."};

            String[] baseZh = def.operation == ModifierOperation.ADD
                    ? new String[]{"加算数值 (例如 0.5 代表每个插件 +0.5 并发/容量)。"}
                    : new String[]{"乘算数值 (例如 0.3 代表每个插件 +30% 并发/容量)。"};

            // Arguments are built in record order (value, maxLimit, energyPenalty), with defaults
            // from the constant and ranges 0 to 10000, 1 to 512 and 0 to 100.
            var config = new UpgradeConfigData(
                    BUILDER.comment(ConfigUtil.localized(baseEn, baseZh))
                            .defineInRange("value", def.value, 0.0, 10000.0),

                    BUILDER.comment(ConfigUtil.localized(
                            new String[]{"Max amount of this upgrade that can be installed in a single machine."},
                            new String[]{"单台机器能放入的这种插件的最大数量。"}
                    )).defineInRange("maxLimit", def.maxInstallLimit, 1, 512),

                    BUILDER.comment(ConfigUtil.localized(
                            new String[]{"Energy penalty per installed upgrade (e.g. 0.05 = +5% energy use)."},
                            new String[]{"每放入一个插件，机器增加的额外耗电比例 (如 0.05 代表增加 5% 耗电)。"}
                    )).defineInRange("energyPenalty", def.energyPenalty, 0.0, 100.0)
            );

            UPGRADE_CONFIGS.put(def, config);
            BUILDER.pop();
        }
        BUILDER.pop();

        // 此处是自动读表添加各类机器在各插件功能内的利用率
        BUILDER.comment(
                ConfigUtil.localized(
                        new String[]{
                                "Machine Utilization Multipliers for Upgrades"
                        },
                        new String[]{
                                "不同机器对插件效果的吸收效率 (1.0 代表 100%)。",
                                "举例如下：如果设为 0.5，则插件提供的能力和带来的额外耗电都会直接减半。"
                        }
                )
        ).push("Utilization");

        for (MachineCategory category : MachineCategory.values()) {
            // Categories with no supported upgrades get neither a section nor a UTILIZATIONS
            // entry.
            if (!category.supportsAnyUpgrade()) continue;

            BUILDER.push(category.name());

            var categoryConfigMap = new EnumMap<UpgradeType, ModConfigSpec.DoubleValue>(UpgradeType.class);

            for (var supportedEntry : category.supportedUpgrades.entrySet()) {
                UpgradeType capType = supportedEntry.getKey();
                // The key is the type's lowercased name plus Utilization, so a type named SPEED
                // would give speedUtilization; its default is the category's own number for that
                // type.
                String propName = capType.name().toLowerCase() + "Utilization";

                // 以插件类型名生成配置键
                categoryConfigMap.put(capType, BUILDER.defineInRange(propName, supportedEntry.getValue().doubleValue(), 0.0, 100.0));
            }

            // Inner maps hold only the types the category lists, so any other type looks up as
            // null.
            UTILIZATIONS.put(category, categoryConfigMap);
            BUILDER.pop();
        }
        BUILDER.pop();

        SPEC = BUILDER.build();
    }
}
