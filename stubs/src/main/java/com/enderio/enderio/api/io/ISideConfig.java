// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.io;

/** One side of a block's IO configuration. */
public interface ISideConfig {
    IOMode getMode();

    void setMode(IOMode mode);
}
