// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.io;

import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.api.io.ISideConfig;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

/** One side of a machine's IO configuration, as the side config capability hands it out. */
public class SidedIOConfigurable implements ISideConfig {
    private final BlockEntity blockEntity;
    private final Direction side;

    public SidedIOConfigurable(BlockEntity blockEntity, Direction side) {
        this.blockEntity = blockEntity;
        this.side = side;
    }

    @Override
    public IOMode getMode() {
        return blockEntity instanceof MachineBlockEntity machine ? machine.getIOMode(side) : IOMode.NONE;
    }

    @Override
    public void setMode(IOMode mode) {
        if (blockEntity instanceof MachineBlockEntity machine) {
            machine.setIOMode(side, mode);
        }
    }
}
