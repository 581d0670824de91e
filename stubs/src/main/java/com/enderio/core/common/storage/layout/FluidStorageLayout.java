// Stand-in for EnderIO, not its code.
package com.enderio.core.common.storage.layout;

import com.enderio.core.common.storage.slot.ResourceSlotKey;

import net.neoforged.neoforge.transfer.fluid.FluidResource;

import java.util.List;

public final class FluidStorageLayout extends StorageLayout<FluidResource> {
    private FluidStorageLayout(List<ResourceSlotKey<FluidResource>> keys, List<SlotConfig<FluidResource>> configs) {
        super(keys, configs);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends StorageLayout.Builder<FluidResource, FluidStorageLayout, Builder> {
        @Override
        public FluidStorageLayout build() {
            return new FluidStorageLayout(keys, configs);
        }
    }
}
