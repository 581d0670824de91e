// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.io.energy;

import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.foundation.block.entity.legacy.LegacyPoweredMachineBlockEntity;

import java.util.function.Supplier;

/**
 * A legacy machine's energy buffer. Each machine that has one makes its own kind through
 * createEnergyStorage; the machine-side members here are what such a kind overrides.
 */
public abstract class MachineEnergyStorage implements IMachineEnergyStorage {
    protected final LegacyPoweredMachineBlockEntity machine;
    protected final EnergyIOMode ioMode;
    protected final Supplier<Integer> capacity;
    protected final Supplier<Integer> maxIO;

    protected MachineEnergyStorage(LegacyPoweredMachineBlockEntity machine, EnergyIOMode ioMode, Supplier<Integer> capacity, Supplier<Integer> maxIO) {
        this.machine = machine;
        this.ioMode = ioMode;
        this.capacity = capacity;
        this.maxIO = maxIO;
    }

    public abstract void setEnergyStored(int energy);

    public abstract int addEnergy(int energy);

    public abstract int addEnergy(int energy, boolean simulate);

    public abstract int takeEnergy(int energy);

    public abstract int consumeEnergy(int energy, boolean simulate);

    public abstract int getMaxEnergyUse();
}
