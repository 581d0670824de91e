// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.block.entity.flags;

/** Whether a machine has a capacitor slot and needs a capacitor in it to work. */
public enum CapacitorSupport {
    NONE,
    OPTIONAL,
    REQUIRED
}
