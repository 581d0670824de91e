package com.cysaza.enderio_evolution.util.item;

/**
 * Materials of the machine tiers; each one with a block also gets a storage block named after it.
 */
public enum MaterialDef {
    /**
     * Every material here has hasBlock set, so each gets a storage block.
     */
    CONSTRUCTION_ALLOY_INGOT("construction_alloy_ingot", true),
    VIVID_ALLOY_INGOT("vivid_alloy_ingot", true),
    ENERGETIC_SILVER_INGOT("energetic_silver_ingot", true),
    CRYSTALLINE_ALLOY_INGOT("crystalline_alloy_ingot", true),
    MELODIC_ALLOY_INGOT("melodic_alloy_ingot", true),
    STELLAR_ALLOY_INGOT("stellar_alloy_ingot", true);

    public final String name;
    public final boolean hasBlock;

    MaterialDef(String name, boolean hasBlock) {
        this.name = name;
        this.hasBlock = hasBlock;
    }

    /**
     * The storage block's name: the ingot's name with "_ingot" turned into "_block".
     */
    public String getBlockName() {
        // "stellar_alloy_ingot" gives "stellar_alloy_block"; a name without "_ingot" comes back
        // unchanged.
        return name.replace("_ingot", "_block");
    }
}
