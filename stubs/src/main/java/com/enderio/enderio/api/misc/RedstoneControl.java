// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.misc;

/** When a machine may run, by the redstone signal it gets. */
public enum RedstoneControl {
    ALWAYS_ACTIVE,
    ACTIVE_WITH_SIGNAL,
    ACTIVE_WITHOUT_SIGNAL,
    NEVER_ACTIVE;

    public boolean isActive(boolean hasSignal) {
        return switch (this) {
            case ALWAYS_ACTIVE -> true;
            case ACTIVE_WITH_SIGNAL -> hasSignal;
            case ACTIVE_WITHOUT_SIGNAL -> !hasSignal;
            case NEVER_ACTIVE -> false;
        };
    }
}
