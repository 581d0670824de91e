// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.io.energy;

import net.neoforged.neoforge.transfer.energy.EnergyHandler;

/** A legacy machine's energy buffer, as neighbours and the machine's client copy see it. */
public interface IMachineEnergyStorage extends EnergyHandler {
}
