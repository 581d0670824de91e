// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.machines.capacitor_bank;

import com.mojang.serialization.Codec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** What a capacitor bank's face shows: nothing, its fill bar, or its energy in and out. */
public enum DisplayMode {
    NONE, BAR, IO;

    public static final Codec<DisplayMode> CODEC = Codec.STRING.xmap(DisplayMode::valueOf, DisplayMode::name);
    public static final StreamCodec<FriendlyByteBuf, DisplayMode> STREAM_CODEC = StreamCodec.of(
            (buf, mode) -> buf.writeVarInt(mode.ordinal()), buf -> values()[buf.readVarInt()]);
}
