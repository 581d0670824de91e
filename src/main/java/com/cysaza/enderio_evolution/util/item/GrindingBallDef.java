package com.cysaza.enderio_evolution.util.item;

/**
 * Grinding ball items of this mod; each def registers one plain item under its name.
 */
public enum GrindingBallDef {
    /**
     * The constant list is empty; the semicolon is still needed before the fields.
     */
    ;

    public final String name;

    GrindingBallDef(String name) {
        this.name = name;
    }
}
