package com.cysaza.enderio_evolution.util.item;

import net.minecraft.world.item.Item;

/**
 * The ender memory card. Copying and pasting machine settings with it is done by
 * MemoryCardInteractionHandler.
 */
public class EnderMemoryCardItem extends Item {
    /**
     * Nothing is overridden, so the item is set up only by the properties given.
     */
    public EnderMemoryCardItem(Properties properties) {
        super(properties);
    }
}
