// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.state;

/** Conditions a machine shows on its activity widget. */
public enum MachineState {
    ACTIVE,
    IDLE,
    NO_POWER,
    FULL_POWER,
    EMPTY_INPUT,
    EMPTY_TANK,
    NO_CAPACITOR,
    REDSTONE,
    FULL_TANK,
    NO_SOURCE
}
