// Stand-in for EnderIO, not its code.
package com.enderio.core.common.storage.slot;

/** Names a slot of a storage. */
public interface ResourceSlotId<T> {
}
