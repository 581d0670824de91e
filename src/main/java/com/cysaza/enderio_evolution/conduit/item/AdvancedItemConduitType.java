/*
 * Defines an item conduit tier with its own per-cycle transfer rate and cycle length in ticks,
 * which the ticker it creates reads when moving items. A tier refuses to share a block with any
 * item conduit and can only be replaced by another tier with a higher items-per-second rate. Only
 * extraction speed upgrades and item stack filters are accepted.
 */
package com.cysaza.enderio_evolution.conduit.item;

import com.enderio.api.conduit.ConduitType;
import com.enderio.api.conduit.SlotType;
import com.enderio.api.conduit.ticker.ConduitTicker;
import com.enderio.api.conduit.upgrade.ConduitUpgrade;
import com.enderio.api.filter.ItemStackFilter;
import com.enderio.api.filter.ResourceFilter;
import com.enderio.conduits.common.capability.ExtractionSpeedUpgrade;
import com.enderio.conduits.common.conduit.type.item.ItemConduitData;
import com.enderio.conduits.common.conduit.type.item.ItemConduitType;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 高级物品导管类型 — 可配置传输速率和 tick 周期
 */
public class AdvancedItemConduitType extends ItemConduitType {

    private final ResourceLocation registryId;
    public final int transferRate;
    /**
     * Clamped to 1–20 in the constructor, while transferRate is stored exactly as given.
     */
    public final int ticksPerCycle;

    public AdvancedItemConduitType(ResourceLocation registryId, int transferRate, int ticksPerCycle) {
        this.registryId = registryId;
        this.transferRate = transferRate;
        // Out-of-range values are pulled in, for example 0 becomes 1 and 40 becomes 20.
        this.ticksPerCycle = Math.max(1, Math.min(20, ticksPerCycle));
    }

    @Override
    public Item getConduitItem() {
        // Looked up in the item registry on every call rather than held in a field.
        return ForgeRegistries.ITEMS.getValue(registryId);
    }

    @Override
    public ItemConduitData createConduitData(Level level, BlockPos pos) {
        return new ItemConduitData();
    }

    @Override
    public ConduitTicker<ItemConduitData> getTicker() {
        // Each call builds a new ticker bound to this type, so it uses this tier's rate and
        // period.
        return new EvolutionItemConduitTicker(this);
    }

    @Override
    public boolean canApplyUpgrade(SlotType slotType, ConduitUpgrade conduitUpgrade) {
        return conduitUpgrade instanceof ExtractionSpeedUpgrade;
    }

    @Override
    public boolean canApplyFilter(SlotType slotType, ResourceFilter resourceFilter) {
        return resourceFilter instanceof ItemStackFilter;
    }

    @Override
    public boolean canBeInSameBlock(ConduitType<?> other) {
        // AdvancedItemConduitType extends ItemConduitType, so this check also stops two advanced
        // tiers from sharing one block.
        if (other instanceof ItemConduitType) {
            return false;
        }
        return super.canBeInSameBlock(other);
    }

    /**
     * 允许不同阶梯等级的高级物品导管互相替换。
     * 替换方向：较低有效传输速率的导管可以被较高有效传输速率的导管替换
     */
    @Override
    public boolean canBeReplacedBy(ConduitType<?> other) {
        if (other instanceof AdvancedItemConduitType advancedOther) {
            // Rate per second is rate per cycle times cycles per 20 ticks: 64 every 10 ticks gives
            // 128 and 16 every tick gives 320, so the first can be replaced by the second but not
            // the reverse; equal rates never replace each other.
            long myEff = (long) (transferRate * (20.0 / ticksPerCycle));
            long otherEff = (long) (advancedOther.transferRate * (20.0 / advancedOther.ticksPerCycle));
            return myEff < otherEff;
        }
        // No other conduit type can replace an advanced item conduit.
        return false;
    }
}
