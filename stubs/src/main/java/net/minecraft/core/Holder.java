// Stand-in for the Minecraft host, not its code.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import org.jetbrains.annotations.Nullable;

/** A registry entry, or a value standing on its own. */
public interface Holder<T> {
    T value();

    /** An entry of a registry: its key, its value once bound, and the registry's data maps. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private T value;

        Reference(Registry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        @Override
        public T value() {
            if (value == null) {
                throw new IllegalStateException("Unbound holder " + key);
            }
            return value;
        }

        void bind(T value) {
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        public boolean is(ResourceKey<T> other) {
            return key.equals(other);
        }

        /** The data pack value of this entry in the given data map, or null. */
        @Nullable
        public <A> A getData(DataMapType<T, A> type) {
            return owner.getData(type, key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "}";
        }
    }
}
