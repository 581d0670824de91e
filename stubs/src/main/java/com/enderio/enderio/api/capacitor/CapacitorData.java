// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.capacitor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

/** A capacitor's base level and any per-modifier levels that differ from it. */
public record CapacitorData(float base, Map<CapacitorModifier, Float> modifiers) {
    public static final CapacitorData NONE = new CapacitorData(0f, Map.of());

    public static final Codec<CapacitorData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("base").forGetter(CapacitorData::base)
    ).apply(instance, CapacitorData::simple));

    public static CapacitorData simple(float base) {
        return new CapacitorData(base, Map.of());
    }

    public float getModifier(CapacitorModifier modifier) {
        return modifiers.getOrDefault(modifier, base);
    }
}
