/*
 * Moves items each cycle from every extracting endpoint of a conduit graph into its inserting
 * endpoints, applying the owning type's transfer rate, speed upgrades, filters, priority,
 * round-robin and self-feed settings. For each extract it scans slots, simulates an extraction up
 * to the remaining budget, offers the stack to inserts in priority or rotating order, and then
 * really extracts only what was accepted. The round-robin cursor lives in each extract's sided
 * data, so it carries over between ticks.
 */
package com.cysaza.enderio_evolution.conduit.item;

import com.enderio.api.conduit.ColoredRedstoneProvider;
import com.enderio.api.conduit.ConduitGraph;
import com.enderio.api.conduit.ConduitType;
import com.enderio.api.conduit.ticker.CapabilityAwareConduitTicker;
import com.enderio.api.filter.ItemStackFilter;
import com.enderio.conduits.common.capability.ExtractionSpeedUpgrade;
import com.enderio.conduits.common.conduit.type.item.ItemConduitData;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * 高级物品导管 Tick 器 — 支持可配置的传输速率 (transferRate)。
 * 遍历所有输入端点 → 从每个输入槽提取 → 分配到输出端点。
 */
public class EvolutionItemConduitTicker extends CapabilityAwareConduitTicker<ItemConduitData, IItemHandler> {

    /**
     * Supplies transferRate and ticksPerCycle; the tick method's own conduitType parameter shadows
     * this field, hence the explicit this there.
     */
    private final AdvancedItemConduitType conduitType;

    public EvolutionItemConduitTicker(AdvancedItemConduitType conduitType) {
        this.conduitType = conduitType;
    }

    /**
     * 以 conduitType.transferRate 作为每次提取的速率上限：
     * - 外层循环遍历所有 extract（输入）端点
     * - 对每个输入端点遍历所有槽位，再遍历所有插入端点
     * - 使用 rotatingIndex 状态进行轮询分配
     */
    @Override
    protected void tickCapabilityGraph(ServerLevel serverLevel, ConduitType<ItemConduitData> conduitType,
            List<CapabilityConnection> inserts, List<CapabilityConnection> extracts,
            ConduitGraph<ItemConduitData> graph, ColoredRedstoneProvider coloredRedstoneProvider) {

        // Sorts the caller's list in place, highest priority first, so a non-round-robin extract
        // always tries the top-priority insert first.
        inserts.sort(Comparator.comparingInt((CapabilityConnection conn) -> conn.data.compute(conn.direction).getPriority()).reversed());

        // 遍历所有输入端点（extracts），从每个端点提取物品
        outer:
        for (CapabilityConnection extract : extracts) {
            IItemHandler extractHandler = extract.capability;
            int extracted = 0;
            // Each upgrade tier doubles the limit: a rate of 64 with tier 3 gives 64 × 8 = 512.
            long speedLimit = this.conduitType.transferRate;
            if (extract.upgrade instanceof ExtractionSpeedUpgrade speedUpgrade) {
                speedLimit = satMul(speedLimit, 1L << speedUpgrade.tier());
            }
            // satMul caps the limit at Integer.MAX_VALUE, so this narrowing never wraps.
            int speed = (int) Math.min(speedLimit, Integer.MAX_VALUE);

            // 遍历该输入端点的所有槽位
            for (int i = 0; i < extractHandler.getSlots(); i++) {
                // Simulated only, asking for whatever is left of this extract's budget.
                ItemStack extractedItem = extractHandler.extractItem(i, speed - extracted, true);
                if (!extractedItem.m_41619_()) {
                    int extractedItemMaxStack = extractedItem.m_41741_();
                    // Handlers may report more than one stack; the offer is capped to that item's
                    // maximum stack size.
                    if (extractedItem.m_41613_() > extractedItemMaxStack) {
                        extractedItem.m_41764_(extractedItemMaxStack);
                    }
                    if (extract.extractFilter instanceof ItemStackFilter extractItemFilter) {
                        if (!extractItemFilter.test(extractedItem)) {
                            // A stack rejected by the extract filter leaves this slot untouched
                            // and moves on to the next slot.
                            continue;
                        }
                    }

                    ItemConduitData.ItemSidedData sidedExtractData = extract.data
                            .castTo(ItemConduitData.class).compute(extract.direction);

                    // 检查 roundRobin 并确保索引有效
                    if (sidedExtractData.isRoundRobin) {
                        // The insert list can shrink between ticks, so a stale cursor past the end
                        // restarts at 0.
                        if (inserts.size() <= sidedExtractData.rotatingIndex) {
                            sidedExtractData.rotatingIndex = 0;
                        }
                    } else {
                        // Without round-robin every pass starts at the highest-priority insert.
                        sidedExtractData.rotatingIndex = 0;
                    }

                    // 轮询遍历输出端点
                    for (int j = sidedExtractData.rotatingIndex; j < sidedExtractData.rotatingIndex + inserts.size(); j++) {
                        int insertIndex = j % inserts.size();
                        CapabilityConnection insert = inserts.get(insertIndex);

                        // 检查自反馈 — 同方向且同一导管数据时跳过
                        if (!sidedExtractData.isSelfFeed
                                && extract.direction == insert.direction
                                && extract.data == insert.data) {
                            continue;
                        }

                        if (insert.insertFilter instanceof ItemStackFilter insertItemFilter) {
                            if (!insertItemFilter.test(extractedItem)) {
                                continue;
                            }
                        }

                        // A copy is inserted for real, and the returned remainder tells how many
                        // items were taken.
                        ItemStack notInserted = ItemHandlerHelper.insertItem(insert.capability,
                                extractedItem.m_41777_(), false);
                        int successfullyInserted = extractedItem.m_41613_() - notInserted.m_41613_();
                        if (successfullyInserted > 0) {
                            extracted += successfullyInserted;
                            // Only the accepted count is removed from the source, so items refused
                            // by the insert stay in the slot.
                            extractHandler.extractItem(i, successfullyInserted, false);
                            // With budget left and items in later slots, the insert loop ends and
                            // the next slot is scanned with the cursor unchanged; for example a
                            // budget of 64 with 10 inserted and slot 3 still filled moves on to
                            // slot i+1.
                            if (extracted < speed && !isEmpty(extractHandler, i + 1)) {
                                break;
                            }
                            // Otherwise this extract is done for the tick, and in round-robin mode
                            // the cursor moves past the insert that just accepted items.
                            if (sidedExtractData.isRoundRobin) {
                                sidedExtractData.rotatingIndex = insertIndex + 1;
                            }
                            continue outer;
                        }
                    }
                }
            }
        }
    }

    /**
     * 乘法并 clamp 到 int 上限，防止溢出
     */
    private static long satMul(long a, long b) {
        // Above the int range the result is already the cap; otherwise the long product is capped,
        // so 64 × 8 gives 512 while 2^30 × 4 gives Integer.MAX_VALUE.
        if (a > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        long r = a * b;
        return r > Integer.MAX_VALUE ? Integer.MAX_VALUE : r;
    }

    /**
     * 检查从 afterIndex 开始的所有槽位是否为空
     */
    private boolean isEmpty(IItemHandler itemHandler, int afterIndex) {
        // Returns true when afterIndex is at or past the slot count, since the loop body never
        // runs.
        for (int i = afterIndex; i < itemHandler.getSlots(); i++) {
            if (!itemHandler.getStackInSlot(i).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected Capability<IItemHandler> getCapability() {
        return ForgeCapabilities.ITEM_HANDLER;
    }

    /**
     * Override parent tick rate to make ticksPerCycle effective.
     */
    public int getTickRate() {
        // Returns the type's ticksPerCycle, already clamped to 1–20 by its constructor.
        return this.conduitType.ticksPerCycle;
    }
}
