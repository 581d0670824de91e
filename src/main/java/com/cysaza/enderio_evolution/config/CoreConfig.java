/*
 * Defines one Core section holding the enableNewConduits switch, default true. The section is
 * pushed and popped before SPEC is built so that the builder's nesting is balanced.
 */
package com.cysaza.enderio_evolution.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class CoreConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_NEW_CONDUITS;

    static {
        BUILDER.push("Core");

        ENABLE_NEW_CONDUITS = BUILDER.comment(ConfigUtil.localized(
                new String[]{"Whether to register the new energy conduits."},
                new String[]{"是否注册全新添加的能量及流体物导管。"}
        )).define("enableNewConduits", true);

        BUILDER.pop();

        SPEC = BUILDER.build();
    }
}
