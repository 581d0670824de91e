// Stand-in for EnderIO, not its code.
package com.enderio.enderio.client;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import java.util.HashMap;
import java.util.Map;

/** The looping machine sounds playing at block positions on the client. */
public final class SoundHandler {
    public static final Map<BlockPos, SoundEvent> PLAYING = new HashMap<>();

    private SoundHandler() {
    }

    public static void playSound(BlockPos pos, SoundEvent sound, SoundSource source, double volume, float pitch, RandomSource random, double x, double y, double z) {
        PLAYING.put(pos, sound);
    }

    public static void stopSound(BlockPos pos) {
        PLAYING.remove(pos);
    }
}
