// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.state;

/** How a machine state reads on the activity widget: working, waiting, or something wrong. */
public enum MachineStateType {
    ACTIVE,
    IDLE,
    ERROR
}
