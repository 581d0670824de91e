// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.neoforged.neoforge.common.util.ValueIOSerializable;

/** Where a block entity writes its saved data. */
public interface ValueOutput {
    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    void putIntArray(String key, int[] value);

    <T> void store(String key, Codec<T> codec, T value);

    ValueOutput child(String key);

    void discard(String key);

    default void putChild(String key, ValueIOSerializable value) {
        value.serialize(child(key));
    }
}
