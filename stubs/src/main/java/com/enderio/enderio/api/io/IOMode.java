// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.io;

/** What a machine side does with its neighbour. */
public enum IOMode {
    NONE(false, false),
    PUSH(true, false),
    PULL(false, true),
    BOTH(true, true),
    DISABLED(false, false);

    private final boolean push;
    private final boolean pull;

    IOMode(boolean push, boolean pull) {
        this.push = push;
        this.pull = pull;
    }

    public boolean canPush() {
        return push;
    }

    public boolean canPull() {
        return pull;
    }
}
