// Stand-in for EnderIO, not its code.
package com.enderio.core.common.network.menu;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * A sync slot over a getter and an optional setter; a standalone slot holds its own value, a
 * read-only one ignores what it is sent.
 */
public class ValueSyncSlot<T> implements SyncSlot<T> {
    private final Supplier<T> getter;
    @Nullable
    private final Consumer<T> setter;

    protected ValueSyncSlot(Supplier<T> getter, @Nullable Consumer<T> setter) {
        this.getter = getter;
        this.setter = setter;
    }

    protected static <T> ValueSyncSlot<T> holding(T initial) {
        Object[] box = {initial};
        @SuppressWarnings("unchecked")
        Supplier<T> get = () -> (T) box[0];
        return new ValueSyncSlot<>(get, v -> box[0] = v);
    }

    @Override
    public T get() {
        return getter.get();
    }

    @Override
    public void set(T value) {
        if (setter != null) {
            setter.accept(value);
        }
    }
}
