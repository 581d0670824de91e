// Stand-in for EnderIO, not its code.
package com.enderio.core.common.network.menu;

/** A value a menu keeps the same on server and client. */
public interface SyncSlot<T> {
    T get();

    void set(T value);
}
