// Stand-in for the Minecraft host, not its code.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** A map of named tags, kept in insertion order. */
public class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            // This works only when ops is NbtOps.INSTANCE, since convert throws for any other
            // format. Minecraft's CompoundTag codec converts input from any format.
            Tag tag = NbtOps.convert(ops, NbtOps.INSTANCE, input);
            return tag instanceof CompoundTag c ? DataResult.success(c.copy()) : DataResult.error("Not a compound: " + tag);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag value) {
            return DataResult.success(NbtOps.convert(NbtOps.INSTANCE, ops, value.copy()));
        }
    };

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /**
     * Returns nothing here; Minecraft's put returns the tag it replaced, or null.
     */
    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public void putInt(String key, int value) {
        tags.put(key, NumericTag.ofInt(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, NumericTag.ofLong(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, NumericTag.ofByte((byte) (value ? 1 : 0)));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    /**
     * The array is cloned here and again when getIntArray reads it. Minecraft's tag stores and
     * returns the caller's array itself, so changes to that array show through.
     */
    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value.clone()));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Optional<Integer> getInt(String key) {
        return tags.get(key) instanceof NumericTag n ? Optional.of(n.value().intValue()) : Optional.empty();
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public Optional<Long> getLong(String key) {
        return tags.get(key) instanceof NumericTag n ? Optional.of(n.value().longValue()) : Optional.empty();
    }

    public long getLongOr(String key, long fallback) {
        return getLong(key).orElse(fallback);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return tags.get(key) instanceof NumericTag n ? n.value().intValue() != 0 : fallback;
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? Optional.of(a.values().clone()) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) {
        return getList(key).orElseGet(ListTag::new);
    }

    /** Copies the other tag's entries over this one's, merging nested compounds. */
    public CompoundTag merge(CompoundTag other) {
        for (String key : other.keySet()) {
            Tag tag = other.get(key);
            if (tag instanceof CompoundTag c && tags.get(key) instanceof CompoundTag mine) {
                mine.merge(c);
            } else {
                tags.put(key, tag.copy());
            }
        }
        return this;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            sb.append(first ? "" : ",");
            String key = e.getKey();
            // A key outside this pattern is wrapped in double quotes without escaping any quote or
            // backslash inside it. Minecraft's printer escapes them.
            sb.append(key.matches("[A-Za-z0-9._+-]+") ? key : "\"" + key + "\"").append(':').append(e.getValue());
            first = false;
        }
        return sb.append('}').toString();
    }
}
