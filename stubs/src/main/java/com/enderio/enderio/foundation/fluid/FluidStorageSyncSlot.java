// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.fluid;

import com.enderio.core.common.network.menu.ValueSyncSlot;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class FluidStorageSyncSlot extends ValueSyncSlot<FluidStorageInfo> {
    private FluidStorageSyncSlot(Supplier<FluidStorageInfo> getter, Consumer<FluidStorageInfo> setter) {
        super(getter, setter);
    }

    public static FluidStorageSyncSlot readOnly(Supplier<FluidStorageInfo> getter) {
        return new FluidStorageSyncSlot(getter, null);
    }

    public static FluidStorageSyncSlot standalone() {
        ValueSyncSlot<FluidStorageInfo> own = holding(FluidStorageInfo.EMPTY);
        return new FluidStorageSyncSlot(own::get, own::set);
    }
}
