package com.cysaza.enderio_evolution.util.item;

/**
 * Capacitor items and the level each one gives a machine. The undying totem's level comes from the
 * item itself, not from here.
 */
public enum CapacitorDef {
    CAPACITOR_STELLAR("stellar_capacitor", 7.0f),
    CAPACITOR_ATM("allthemodium_capacitor", 8.0f),
    CAPACITOR_VIBRANIUM("vibranium_capacitor", 9.0f),
    CAPACITOR_UNOBTAINIUM("unobtainium_capacitor", 10.0f),
    CAPACITOR_PIGLICH("piglich_capacitor", 10.0f),
    /**
     * Its 3.5 is also the level the tests expect from a totem with Efficiency 1.
     */
    CAPACITOR_UNDYING_TOTEM("undying_totem_capacitor", 3.5f);

    public final String name;
    public final float baseLevel;

    CapacitorDef(String name, float baseLevel) {
        this.name = name;
        this.baseLevel = baseLevel;
    }
}
