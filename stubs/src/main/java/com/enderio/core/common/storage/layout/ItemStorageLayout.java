// Stand-in for EnderIO, not its code.
package com.enderio.core.common.storage.layout;

import com.enderio.core.common.storage.slot.ResourceSlotKey;

import net.neoforged.neoforge.transfer.item.ItemResource;

import java.util.List;

public final class ItemStorageLayout extends StorageLayout<ItemResource> {
    private ItemStorageLayout(List<ResourceSlotKey<ItemResource>> keys, List<SlotConfig<ItemResource>> configs) {
        super(keys, configs);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends StorageLayout.Builder<ItemResource, ItemStorageLayout, Builder> {
        @Override
        public ItemStorageLayout build() {
            return new ItemStorageLayout(keys, configs);
        }
    }
}
