package com.cysaza.enderio_evolution.util.item;

/**
 * Conduit items of this mod: the EnderIO conduit type each stands for ("enderio:item",
 * "enderio:energy", "enderio:chemical" or a fluid type), how much it moves per cycle, and how many
 * ticks a cycle takes.
 */
public enum ConduitDef {
    /**
     * The constant list is empty; the semicolon is still needed before the fields and constructor.
     */
    ;

    public final String name;
    public final String type;
    public final long transferRate;
    public final int ticksPerCycle;

    ConduitDef(String name, String type, long transferRate, int ticksPerCycle) {
        this.name = name;
        this.type = type;
        this.transferRate = transferRate;
        this.ticksPerCycle = ticksPerCycle;
    }
}
