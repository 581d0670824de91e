// Stand-in for EnderIO, not its code.
package com.enderio.enderio.config.machines;

import com.enderio.enderio.content.machines.powered_spawner.MobSpawnMode;

import net.neoforged.neoforge.common.ModConfigSpec;

/** EnderIO's machine config: energy numbers (common), the machine sound volume and block colours (client). */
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
        /** The powered spawner: mobs per spawn, the mob and spawner limits around it, and a spawn's cost and kind. */
        public final ModConfigSpec.IntValue SPAWN_AMOUNT;
        public final ModConfigSpec.IntValue MAX_SPAWNER_ENTITIES;
        public final ModConfigSpec.IntValue MAX_SPAWNERS;
        public final ModConfigSpec.IntValue DEFAULT_SPAWN_ENERGY_COST;
        public final ModConfigSpec.ConfigValue<MobSpawnMode> SPAWN_TYPE;

        Common(ModConfigSpec.Builder builder) {
            ENERGY = new Energy(builder);
            builder.push("poweredSpawner");
            SPAWN_AMOUNT = builder.defineInRange("spawnAmount", 4, 1, Integer.MAX_VALUE);
            MAX_SPAWNER_ENTITIES = builder.defineInRange("maxEntities", 2, 1, Integer.MAX_VALUE);
            MAX_SPAWNERS = builder.defineInRange("maxSpawners", 10, 1, Integer.MAX_VALUE);
            DEFAULT_SPAWN_ENERGY_COST = builder.defineInRange("defaultSpawnEnergyCost", 40000, 0, Integer.MAX_VALUE);
            SPAWN_TYPE = builder.define("spawnType", MobSpawnMode.NEW);
            builder.pop();
        }
    }

    /**
     * These energy values cover only a handful of machines; EnderIO's machine config also has
     * entries for others, such as the painting machine and the crafter.
     */
    public static final class Energy {
        public final ModConfigSpec.IntValue SAG_MILL_CAPACITY;
        public final ModConfigSpec.IntValue SAG_MILL_USAGE;
        public final ModConfigSpec.IntValue ALLOY_SMELTER_CAPACITY;
        public final ModConfigSpec.IntValue ALLOY_SMELTER_USAGE;
        public final ModConfigSpec.DoubleValue STIRLING_GENERATOR_BURN_SPEED;
        public final ModConfigSpec.IntValue POWERED_SPAWNER_CAPACITY;
        public final ModConfigSpec.IntValue POWERED_SPAWNER_USAGE;
        public final ModConfigSpec.IntValue SLICER_CAPACITY;
        public final ModConfigSpec.IntValue SLICER_USAGE;
        public final ModConfigSpec.IntValue DRAIN_CAPACITY;
        public final ModConfigSpec.IntValue DRAIN_USAGE;
        public final ModConfigSpec.IntValue SOUL_BINDER_CAPACITY;
        public final ModConfigSpec.IntValue SOUL_BINDER_USAGE;

        Energy(ModConfigSpec.Builder builder) {
            builder.push("energy");
            SAG_MILL_CAPACITY = builder.defineInRange("sagMillCapacity", 64000, 1, Integer.MAX_VALUE);
            SAG_MILL_USAGE = builder.defineInRange("sagMillUsage", 30, 1, Integer.MAX_VALUE);
            ALLOY_SMELTER_CAPACITY = builder.defineInRange("alloySmelterCapacity", 64000, 1, Integer.MAX_VALUE);
            ALLOY_SMELTER_USAGE = builder.defineInRange("alloySmelterUsage", 30, 1, Integer.MAX_VALUE);
            STIRLING_GENERATOR_BURN_SPEED = builder.defineInRange("stirlingGeneratorBurnSpeed", 0.75, 0.001, 100.0);
            POWERED_SPAWNER_CAPACITY = builder.defineInRange("poweredSpawnerCapacity", 100000, 1, Integer.MAX_VALUE);
            POWERED_SPAWNER_USAGE = builder.defineInRange("poweredSpawnerUsage", 40, 1, Integer.MAX_VALUE);
            SLICER_CAPACITY = builder.defineInRange("slicerCapacity", 64000, 1, Integer.MAX_VALUE);
            SLICER_USAGE = builder.defineInRange("slicerUsage", 30, 1, Integer.MAX_VALUE);
            DRAIN_CAPACITY = builder.defineInRange("drainCapacity", 64000, 1, Integer.MAX_VALUE);
            DRAIN_USAGE = builder.defineInRange("drainUsage", 10, 1, Integer.MAX_VALUE);
            SOUL_BINDER_CAPACITY = builder.defineInRange("soulBinderCapacity", 128000, 1, Integer.MAX_VALUE);
            SOUL_BINDER_USAGE = builder.defineInRange("soulBinderUsage", 60, 1, Integer.MAX_VALUE);
            builder.pop();
        }
    }

    public static final class Client {
        public final ModConfigSpec.DoubleValue MACHINE_VOLUME;
        public final Blocks BLOCKS;

        Client(ModConfigSpec.Builder builder) {
            MACHINE_VOLUME = builder.defineInRange("machineVolume", 1.0, 0.0, 1.0);
            BLOCKS = new Blocks(builder);
        }
    }

    public static final class Blocks {
        public final ModConfigSpec.ConfigValue<String> POWERED_SPAWNER_RANGE_COLOR;

        Blocks(ModConfigSpec.Builder builder) {
            builder.push("blocks");
            POWERED_SPAWNER_RANGE_COLOR = builder.define("poweredSpawnerRangeColor", "#FF0000");
            builder.pop();
        }
    }
}
