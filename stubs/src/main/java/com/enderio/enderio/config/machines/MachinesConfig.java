// Stand-in for EnderIO, not its code.
package com.enderio.enderio.config.machines;

import net.neoforged.neoforge.common.ModConfigSpec;

/** EnderIO's machine config: energy numbers (common) and the machine sound volume (client). */
public final class MachinesConfig {
    private MachinesConfig() {
    }

    public static final Common COMMON;
    public static final ModConfigSpec COMMON_SPEC;
    public static final Client CLIENT;
    public static final ModConfigSpec CLIENT_SPEC;

    static {
        ModConfigSpec.Builder common = new ModConfigSpec.Builder();
        COMMON = new Common(common);
        COMMON_SPEC = common.build();
        ModConfigSpec.Builder client = new ModConfigSpec.Builder();
        CLIENT = new Client(client);
        CLIENT_SPEC = client.build();
    }

    public static final class Common {
        public final Energy ENERGY;

        Common(ModConfigSpec.Builder builder) {
            ENERGY = new Energy(builder);
        }
    }

    public static final class Energy {
        public final ModConfigSpec.IntValue SAG_MILL_CAPACITY;
        public final ModConfigSpec.IntValue SAG_MILL_USAGE;
        public final ModConfigSpec.IntValue ALLOY_SMELTER_CAPACITY;
        public final ModConfigSpec.IntValue ALLOY_SMELTER_USAGE;
        public final ModConfigSpec.DoubleValue STIRLING_GENERATOR_BURN_SPEED;

        Energy(ModConfigSpec.Builder builder) {
            builder.push("energy");
            SAG_MILL_CAPACITY = builder.defineInRange("sagMillCapacity", 64000, 1, Integer.MAX_VALUE);
            SAG_MILL_USAGE = builder.defineInRange("sagMillUsage", 30, 1, Integer.MAX_VALUE);
            ALLOY_SMELTER_CAPACITY = builder.defineInRange("alloySmelterCapacity", 64000, 1, Integer.MAX_VALUE);
            ALLOY_SMELTER_USAGE = builder.defineInRange("alloySmelterUsage", 30, 1, Integer.MAX_VALUE);
            STIRLING_GENERATOR_BURN_SPEED = builder.defineInRange("stirlingGeneratorBurnSpeed", 0.75, 0.001, 100.0);
            builder.pop();
        }
    }

    public static final class Client {
        public final ModConfigSpec.DoubleValue MACHINE_VOLUME;

        Client(ModConfigSpec.Builder builder) {
            MACHINE_VOLUME = builder.defineInRange("machineVolume", 1.0, 0.0, 1.0);
        }
    }
}
