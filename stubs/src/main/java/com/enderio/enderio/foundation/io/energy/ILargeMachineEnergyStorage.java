// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.io.energy;

/** An energy buffer whose amounts can pass the int range. */
public interface ILargeMachineEnergyStorage extends IMachineEnergyStorage {
    long getLargeEnergyStored();

    long getLargeMaxEnergyStored();
}
