// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.task;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** One piece of work a machine does over ticks, saved with the machine. */
public interface MachineTask {
    void tick();

    float getProgress();

    boolean isCompleted();

    CompoundTag serializeNBT(HolderLookup.Provider provider);

    void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag);
}
