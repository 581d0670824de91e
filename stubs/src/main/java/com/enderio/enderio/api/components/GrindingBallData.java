// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.components;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

/** What a grinding ball does: output, bonus and power multipliers, and how much work it lasts. */
public record GrindingBallData(float outputMultiplier, float bonusMultiplier, float powerUse, int durability) {
    /** No ball: nothing multiplied, nothing worn. */
    public static final GrindingBallData IDENTITY = new GrindingBallData(1f, 1f, 1f, 0);

    public static final Codec<GrindingBallData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("output").forGetter(GrindingBallData::outputMultiplier),
            Codec.FLOAT.fieldOf("bonus").forGetter(GrindingBallData::bonusMultiplier),
            Codec.FLOAT.fieldOf("power_use").forGetter(GrindingBallData::powerUse),
            Codec.INT.fieldOf("durability").forGetter(GrindingBallData::durability)
    ).apply(instance, GrindingBallData::new));

    /** The grinding ball data map: which items are balls, filled by data packs. */
    public static final DataMapType<Item, GrindingBallData> DATA_MAP_TYPE =
            DataMapType.create(Identifier.fromNamespaceAndPath("enderio", "grinding_balls"), Registries.ITEM, CODEC);

    public boolean isIdentity() {
        return equals(IDENTITY);
    }
}
