// Stand-in for EnderIO, not its code.
package com.enderio.core.common.network.menu;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class EnumSyncSlot<E extends Enum<E>> extends ValueSyncSlot<E> {
    private EnumSyncSlot(Supplier<E> getter, Consumer<E> setter) {
        super(getter, setter);
    }

    public static <E extends Enum<E>> EnumSyncSlot<E> simple(Class<E> type, Supplier<E> getter, Consumer<E> setter) {
        return new EnumSyncSlot<>(getter, setter);
    }

    public static <E extends Enum<E>> EnumSyncSlot<E> standalone(Class<E> type) {
        ValueSyncSlot<E> own = holding(type.getEnumConstants()[0]);
        return new EnumSyncSlot<>(own::get, own::set);
    }
}
