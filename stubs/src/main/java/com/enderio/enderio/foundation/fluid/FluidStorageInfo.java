// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.fluid;

import net.neoforged.neoforge.fluids.FluidStack;

/** What a tank shows: its contents and its capacity. */
public record FluidStorageInfo(FluidStack contents, int capacity) {
    public static final FluidStorageInfo EMPTY = new FluidStorageInfo(FluidStack.EMPTY, 0);
}
