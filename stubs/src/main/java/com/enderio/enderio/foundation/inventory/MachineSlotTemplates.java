// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.inventory;

import com.enderio.core.common.storage.layout.SlotAccessRules;
import com.enderio.core.common.storage.layout.SlotTemplate;

import net.neoforged.neoforge.transfer.item.ItemResource;

public final class MachineSlotTemplates {
    private MachineSlotTemplates() {
    }

    /** One capacitor, put in and taken out by hand only. */
    public static SlotTemplate<ItemResource> capacitor() {
        return new SlotTemplate<>(1, SlotAccessRules.of(SlotAccessRules.NONE), SlotAccessRules.of(SlotAccessRules.ANY));
    }
}
