// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.conduits;

import net.minecraft.resources.Identifier;

/** A kind of conduit, such as the item or energy conduit. */
public interface Conduit<T extends Conduit<T, C>, C> {
    /** What the conduit carries, such as "enderio:item". */
    Identifier type();
}
