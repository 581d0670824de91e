// Stand-in for the Minecraft host, not its code.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads and writes codec data as tags. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return NumericTag.ofInt(value);
    }

    @Override
    public Tag createFloat(float value) {
        return NumericTag.ofFloat(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return NumericTag.ofByte((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createList(List<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag emptyMap() {
        return new CompoundTag();
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error("Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.value()) : DataResult.error("Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return getNumberValue(input).map(n -> n.intValue() != 0);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        return input instanceof ListTag l ? DataResult.success(new ArrayList<>(l.asList())) : DataResult.error("Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag c)) {
            return DataResult.error("Not a map: " + input);
        }
        Map<String, Tag> values = new LinkedHashMap<>();
        c.keySet().forEach(k -> values.put(k, c.get(k)));
        return DataResult.success(values);
    }

    @Override
    public DataResult<Tag> get(Tag map, String key) {
        if (map instanceof CompoundTag c && c.contains(key)) {
            return DataResult.success(c.get(key));
        }
        return DataResult.error("No key " + key + " in " + map);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, String key, Tag value) {
        if (!(map instanceof CompoundTag c)) {
            return DataResult.error("Not a map: " + map);
        }
        CompoundTag copy = c.copy();
        copy.put(key, value);
        return DataResult.success(copy);
    }

    /** Moves a value from one format to another through their shared shapes. */
    static <A, B> B convert(DynamicOps<A> from, DynamicOps<B> to, A input) {
        if (from == to) {
            @SuppressWarnings("unchecked")
            B same = (B) input;
            return same;
        }
        // Conversion between two different formats always throws here. Minecraft's ops can convert
        // between formats through DataFixerUpper's DynamicOps.
        throw new UnsupportedOperationException("NbtOps.convert between formats");
    }
}
