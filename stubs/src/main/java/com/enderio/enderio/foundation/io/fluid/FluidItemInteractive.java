// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.io.fluid;

/**
 * Marks a machine whose block lets a player fill or empty its tanks with a fluid container item,
 * through the machine's fluid capability.
 */
public interface FluidItemInteractive {
}
