// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.block.entity;

import net.minecraft.core.BlockPos;

import java.util.List;

/** A block whose side configuration is shown over several blocks at once. */
public interface MultiConfigurable {
    List<BlockPos> getConfigurables();
}
