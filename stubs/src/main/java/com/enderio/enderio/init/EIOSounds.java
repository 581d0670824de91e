// Stand-in for EnderIO, not its code.
package com.enderio.enderio.init;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

import java.util.function.Supplier;

public final class EIOSounds {
    private EIOSounds() {
    }

    public static final Supplier<SoundEvent> STIRLING = register("block.stirling_generator");
    public static final Supplier<SoundEvent> SLICER = register("block.slicer");

    private static Supplier<SoundEvent> register(String name) {
        SoundEvent sound = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("enderio", name));
        BuiltInRegistries.SOUND_EVENT.register(sound.location(), sound);
        return () -> sound;
    }
}
