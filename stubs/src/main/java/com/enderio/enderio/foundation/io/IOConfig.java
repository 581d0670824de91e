// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.io;

import com.enderio.enderio.api.io.IOMode;

import net.minecraft.core.Direction;

import java.util.EnumMap;
import java.util.Map;

/** The IO mode of each side of a machine. */
public final class IOConfig {
    private final Map<Direction, IOMode> modes;

    private IOConfig(Map<Direction, IOMode> modes) {
        this.modes = modes;
    }

    /** Every side in the one mode. */
    public static IOConfig of(IOMode mode) {
        Map<Direction, IOMode> modes = new EnumMap<>(Direction.class);
        for (Direction side : Direction.values()) {
            modes.put(side, mode);
        }
        return new IOConfig(modes);
    }

    public IOMode getMode(Direction side) {
        return modes.get(side);
    }
}
