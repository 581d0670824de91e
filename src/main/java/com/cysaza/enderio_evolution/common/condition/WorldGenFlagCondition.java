/*
 * A data-driven load condition that passes when the named world generation flag is enabled in
 * WorldGenConfig, ignoring the loading context.
 */
package com.cysaza.enderio_evolution.common.condition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.cysaza.enderio_evolution.config.WorldGenConfig;

import net.neoforged.neoforge.common.conditions.ICondition;

public record WorldGenFlagCondition(String flag) implements ICondition {
	/**
	 * The flag is one required string field named flag, so decoding fails when it is missing.
	 */
	public static final MapCodec<WorldGenFlagCondition> CODEC = RecordCodecBuilder.mapCodec(instance ->
			instance.group(
					Codec.STRING.fieldOf("flag").forGetter(WorldGenFlagCondition::flag)
			).apply(instance, WorldGenFlagCondition::new)
	);

	@Override
	public boolean test(IContext context) {
		return WorldGenConfig.isEnabled(flag);
	}

	@Override
	public MapCodec<? extends ICondition> codec() {
		return CODEC;
	}
}
