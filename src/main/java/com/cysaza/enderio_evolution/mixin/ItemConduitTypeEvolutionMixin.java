/*
 * Mixin overriding the same-block and replacement rules of Ender IO's item conduit type, checking
 * item conduit types before falling back to the ConduitType defaults.
 */
package com.cysaza.enderio_evolution.mixin;

import com.enderio.api.conduit.ConduitType;
import com.enderio.conduits.common.conduit.type.item.ItemConduitData;
import com.enderio.conduits.common.conduit.type.item.ItemConduitType;
import com.cysaza.enderio_evolution.conduit.item.AdvancedItemConduitType;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Allow {@link AdvancedItemConduitType} to replace regular {@link ItemConduitType},
 * and keep two item conduits out of the same block.
 */
@Mixin(value = ItemConduitType.class, remap = false)
public abstract class ItemConduitTypeEvolutionMixin extends ConduitType<ItemConduitData> {

    @Override
    public boolean canBeInSameBlock(ConduitType<?> other) {
        // The instanceof test also matches any subclass of ItemConduitType, so every such instance
        // is refused a shared block.
        if (other instanceof ItemConduitType) {
            return false;
        }
        return super.canBeInSameBlock(other);
    }

    @Override
    public boolean canBeReplacedBy(ConduitType<?> other) {
        // Only the advanced type gets a forced yes; any other type gets the parent's answer.
        if (other instanceof AdvancedItemConduitType) {
            return true;
        }
        return super.canBeReplacedBy(other);
    }
}
