// Stand-in for EnderIO, not its code.
package com.enderio.core.common.network.menu;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class FloatSyncSlot extends ValueSyncSlot<Float> {
    private FloatSyncSlot(Supplier<Float> getter, Consumer<Float> setter) {
        super(getter, setter);
    }

    public static FloatSyncSlot readOnly(Supplier<Float> getter) {
        return new FloatSyncSlot(getter, null);
    }

    public static FloatSyncSlot standalone() {
        ValueSyncSlot<Float> own = holding(0f);
        return new FloatSyncSlot(own::get, own::set);
    }
}
