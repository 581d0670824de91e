// Stand-in for EnderIO, not its code.
package com.enderio.core.common.storage.layout;

import com.enderio.core.common.storage.slot.ResourceSlotKey;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The slots of a storage in order, each under its key with its config. */
public class StorageLayout<T> {
    private final List<ResourceSlotKey<T>> keys;
    private final List<SlotConfig<T>> configs;

    protected StorageLayout(List<ResourceSlotKey<T>> keys, List<SlotConfig<T>> configs) {
        this.keys = List.copyOf(keys);
        this.configs = List.copyOf(configs);
    }

    public int size() {
        return keys.size();
    }

    /** The index of the key's slot, or -1 when the layout has no such key. */
    public int indexOf(ResourceSlotKey<T> key) {
        return keys.indexOf(key);
    }

    public SlotConfig<T> slotConfig(int index) {
        return configs.get(index);
    }

    public SlotConfig<T> slotConfig(ResourceSlotKey<T> key) {
        int index = indexOf(key);
        if (index < 0) {
            throw new IllegalArgumentException("Key not in layout");
        }
        return configs.get(index);
    }

    public abstract static class Builder<T, L extends StorageLayout<T>, B extends Builder<T, L, B>> {
        protected final List<ResourceSlotKey<T>> keys = new ArrayList<>();
        protected final List<SlotConfig<T>> configs = new ArrayList<>();

        public B add(ResourceSlotKey<T> key, SlotTemplate<T> template) {
            return add(key, template, b -> {
            });
        }

        @SuppressWarnings("unchecked")
        public B add(ResourceSlotKey<T> key, SlotTemplate<T> template, Consumer<SlotConfig.Builder<T>> config) {
            if (keys.contains(key)) {
                throw new IllegalArgumentException("Key added twice");
            }
            SlotConfig.Builder<T> builder = new SlotConfig.Builder<>(template);
            config.accept(builder);
            keys.add(key);
            configs.add(builder.build());
            return (B) this;
        }

        public abstract L build();
    }
}
