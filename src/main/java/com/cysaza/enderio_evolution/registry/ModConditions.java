/*
 * Registers the codec for the world-generation flag condition under the "enderio_evolution"
 * namespace as "worldgen_flag", so data files can refer to the condition by that id.
 */
package com.cysaza.enderio_evolution.registry;

import com.mojang.serialization.MapCodec;
import com.cysaza.enderio_evolution.common.condition.WorldGenFlagCondition;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModConditions {
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITION_CODECS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "enderio_evolution");

    public static final Supplier<MapCodec<WorldGenFlagCondition>> WORLD_GEN_FLAG =
            CONDITION_CODECS.register("worldgen_flag", () -> WorldGenFlagCondition.CODEC);

    /**
     * The codec reaches the NeoForge condition codec registry only after this is called with the
     * mod event bus.
     */
    public static void register(IEventBus bus) {
        CONDITION_CODECS.register(bus);
    }
}
