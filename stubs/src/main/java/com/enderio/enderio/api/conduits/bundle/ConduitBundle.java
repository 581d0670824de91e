// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.conduits.bundle;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** The conduits in one block and their connections on each side. */
public interface ConduitBundle {
    List<Holder<Conduit<?, ?>>> getConduits();

    @Nullable
    ConnectionConfig getConnectionConfig(Holder<Conduit<?, ?>> conduit, Direction side);

    void setConnectionConfig(Holder<Conduit<?, ?>> conduit, Direction side, ConnectionConfig config);
}
