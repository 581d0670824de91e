// Stand-in for EnderIO, not its code.
package com.enderio.core.common.storage.slot;

/** The key a storage layout files a slot under. */
public interface ResourceSlotKey<T> extends ResourceSlotId<T> {
}
