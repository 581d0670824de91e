// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.capacitors;

import net.minecraft.world.item.Item;

/** A capacitor: an item whose capacitor data scales the machine it is installed in. */
public class CapacitorItem extends Item {
    public CapacitorItem(Properties properties) {
        super(properties);
    }
}
