// Stand-in for EnderIO, not its code.
package com.enderio.core.common.network.menu;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class StringSyncSlot extends ValueSyncSlot<String> {
    private StringSyncSlot(Supplier<String> getter, Consumer<String> setter) {
        super(getter, setter);
    }

    public static StringSyncSlot simple(Supplier<String> getter, Consumer<String> setter) {
        return new StringSyncSlot(getter, setter);
    }

    public static StringSyncSlot readOnly(Supplier<String> getter) {
        return new StringSyncSlot(getter, null);
    }
}
