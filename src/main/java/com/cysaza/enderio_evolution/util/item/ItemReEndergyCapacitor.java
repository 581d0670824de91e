/*
 * Capacitor item whose stacks all expose one shared, fixed capacitor data object through Ender
 * IO's capacitor capability. The data is built once from the definition's baseLevel and reports
 * that base for every modifier, with no per-stack state.
 */
package com.cysaza.enderio_evolution.util.item;

import com.enderio.api.capability.IMultiCapabilityItem;
import com.enderio.api.capability.MultiCapabilityProvider;
import com.enderio.api.capacitor.CapacitorModifier;
import com.enderio.api.capacitor.ICapacitorData;
import com.enderio.base.common.init.EIOCapabilities;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemReEndergyCapacitor extends Item implements IMultiCapabilityItem {
    
    /**
     * One instance per item, not per stack, so every stack reports the same values.
     */
    private final ReEndergyCapacitorData data;

    public ItemReEndergyCapacitor(CapacitorDef def) {
        super(new Properties().m_41487_(64));
        this.data = new ReEndergyCapacitorData(def.baseLevel);
    }

    @Nullable
    @Override
    public MultiCapabilityProvider initCapabilities(@NotNull ItemStack stack, @Nullable CompoundTag nbt, MultiCapabilityProvider provider) {
        // The supplier returns the shared data; stack and nbt are not used.
        provider.add(EIOCapabilities.CAPACITOR, LazyOptional.of(() -> data));
        return provider;
    }

    public static class ReEndergyCapacitorData implements ICapacitorData, INBTSerializable<Tag> {
        private final float baseLevel;

        public ReEndergyCapacitorData(float baseLevel) {
            this.baseLevel = baseLevel;
        }

        @Override
        public float getBase() {
            return baseLevel;
        }

        @Override
        public float getModifier(@NotNull CapacitorModifier modifier) {
            // The modifier argument is ignored: with a base of 2.0, every modifier also reads 2.0.
            return getBase();
        }

        @Override
        @NotNull
        public Map<CapacitorModifier, Float> getAllModifiers() {
            // Callers that iterate the modifiers see none, even though getModifier answers for any
            // key.
            return Map.of();
        }

        @Override
        public Tag serializeNBT() {
            // Writes only the base, as a float tag.
            return FloatTag.m_128566_(getBase());
        }

        /**
         * The input is discarded, so a loaded stack keeps the base taken from the item's
         * definition.
         */
        @Override
        public void deserializeNBT(Tag nbt) {
            // Immutable
        }
    }
}
