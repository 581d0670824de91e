// Stand-in for EnderIO, not its code.
package com.enderio.core.common.network.menu;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

public class IntSyncSlot extends ValueSyncSlot<Integer> {
    private IntSyncSlot(IntSupplier getter, IntConsumer setter) {
        super(getter::getAsInt, setter == null ? null : setter::accept);
    }

    public static IntSyncSlot simple(IntSupplier getter, IntConsumer setter) {
        return new IntSyncSlot(getter, setter);
    }

    public static IntSyncSlot readOnly(IntSupplier getter) {
        return new IntSyncSlot(getter, null);
    }
}
