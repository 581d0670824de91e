// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.soul.binding;

import com.enderio.enderio.api.soul.Soul;

/** Something a soul can be bound to, such as a spawner or its item. */
public interface SoulBindable {
    Soul getBoundSoul();

    void bindSoul(Soul soul);

    default boolean hasSoul() {
        return getBoundSoul().hasEntity();
    }

    boolean canBind();

    /** Whether this thing takes that soul. */
    boolean isSoulValid(Soul soul);
}
