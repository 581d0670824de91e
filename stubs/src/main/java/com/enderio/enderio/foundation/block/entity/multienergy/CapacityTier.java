// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.block.entity.multienergy;

/** A tier of a block that stores energy. */
public interface CapacityTier {
}
