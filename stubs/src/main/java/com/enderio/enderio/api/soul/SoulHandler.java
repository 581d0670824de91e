// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.soul;

/** An item stack that can hold a soul, such as a soul vial. */
public interface SoulHandler {
    /** Puts the soul in, or with simulate only says whether it would go in. */
    boolean tryInsertSoul(Soul soul, boolean simulate);
}
