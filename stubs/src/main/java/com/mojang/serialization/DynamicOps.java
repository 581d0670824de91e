// Stand-in for Mojang's serialization library (host), not its code.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** One data format a codec can read and write: primitives, maps by string key, and lists. */
public interface DynamicOps<T> {
    T createString(String value);

    T createInt(int value);

    T createFloat(float value);

    T createBoolean(boolean value);

    T createList(List<T> values);

    T emptyMap();

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<List<T>> getList(T input);

    /** The entries of a map by key. */
    DataResult<Map<String, T>> getMapValues(T input);

    /** Reads one entry of a map. */
    DataResult<T> get(T map, String key);

    /** A copy of the map with the entry added. */
    DataResult<T> mergeToMap(T map, String key, T value);
}
