// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.machines.alloy;

/** What an alloy smelter may do: alloy, smelt, or both. */
public enum AlloySmelterMode {
    ALL(true, true),
    ALLOYS(true, false),
    FURNACE(false, true);

    private final boolean alloy;
    private final boolean smelt;

    AlloySmelterMode(boolean alloy, boolean smelt) {
        this.alloy = alloy;
        this.smelt = smelt;
    }

    public boolean canAlloy() {
        return alloy;
    }

    public boolean canSmelt() {
        return smelt;
    }
}
