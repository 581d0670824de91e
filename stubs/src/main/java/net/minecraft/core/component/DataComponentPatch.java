// Stand-in for the Minecraft host, not its code.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Changes to an item's default components: a set value, or an empty Optional for a removed one.
 * Written as a map from the component id to its value, with "!" before the id of a removal.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            DataResult<Map<String, T>> entries = ops.getMapValues(input);
            if (!entries.isSuccess()) {
                return DataResult.error(entries.errorMessage().orElse(""));
            }
            Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();
            for (Map.Entry<String, T> entry : entries.getOrThrow().entrySet()) {
                String key = entry.getKey();
                boolean removed = key.startsWith("!");
                Identifier id = Identifier.parse(removed ? key.substring(1) : key);
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                if (type == null) {
                    return DataResult.error("Unknown component " + id);
                }
                if (removed) {
                    changes.put(type, Optional.empty());
                    continue;
                }
                // A component type without a codec is skipped silently here. Minecraft's patch
                // codec instead fails on a transient component.
                if (type.codec() == null) {
                    continue;
                }
                DataResult<?> value = type.codec().parse(ops, entry.getValue());
                if (!value.isSuccess()) {
                    return DataResult.error(value.errorMessage().orElse(""));
                }
                changes.put(type, Optional.of(value.getOrThrow()));
            }
            return DataResult.success(new DataComponentPatch(changes));
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            T map = ops.emptyMap();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.changes.entrySet()) {
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                Codec codec = e.getKey().codec();
                // A set value of a codec-less type is dropped silently here, where Minecraft's
                // patch codec reports an error for a transient component.
                if (id == null || (codec == null && e.getValue().isPresent())) {
                    continue;
                }
                DataResult<T> value = e.getValue().isPresent() ? codec.encodeStart(ops, e.getValue().get()) : DataResult.success(ops.emptyMap());
                if (!value.isSuccess()) {
                    return value;
                }
                map = ops.mergeToMap(map, (e.getValue().isPresent() ? "" : "!") + id, value.getOrThrow()).getOrThrow();
            }
            return DataResult.success(map);
        }
    };

    private final Map<DataComponentType<?>, Optional<?>> changes;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = Collections.unmodifiableMap(new LinkedHashMap<>(changes));
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return changes.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch other && changes.equals(other.changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }

    @Override
    public String toString() {
        return changes.toString();
    }

    public static DataComponentPatch of(Map<DataComponentType<?>, Optional<?>> changes) {
        return changes.isEmpty() ? EMPTY : new DataComponentPatch(changes);
    }

}
