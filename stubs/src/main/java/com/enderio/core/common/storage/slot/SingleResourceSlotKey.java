// Stand-in for EnderIO, not its code.
package com.enderio.core.common.storage.slot;

import com.enderio.core.common.storage.ItemStorage;

/** The key of one slot; each instance is its own key. */
public final class SingleResourceSlotKey<T> implements ResourceSlotKey<T> {
    /** The index of this key's slot in the storage. */
    @SuppressWarnings("unchecked")
    public int index(ItemStorage storage) {
        return storage.layout().indexOf((ResourceSlotKey<net.neoforged.neoforge.transfer.item.ItemResource>) (ResourceSlotKey<?>) this);
    }
}
