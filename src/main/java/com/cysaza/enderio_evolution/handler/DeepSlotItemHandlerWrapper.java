/*
 * Lets a machine's deep slots take more than the base handler's capacity while keeping every other
 * rule from the base handler. Size, reads, validity checks, extraction and all slots outside the
 * deep range pass straight through. For a deep slot, an insert first asks the base handler whether
 * the resource is valid, then calls insertUpTo on the ItemStorage with the raised cap. The change
 * callback is scheduled on the outermost commit.
 */
package com.cysaza.enderio_evolution.handler;

import com.enderio.core.common.storage.ItemStorage;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;

import java.util.function.IntFunction;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * A machine's item handler as neighbours see it, where the deep slots (deepStart to deepEnd,
 * both included) hold 64 plus the extra limit of each slot, like the DeepMachineSlot of the menu.
 * Everything else, and the outside rules of every slot, come from the base handler.
 */
public class DeepSlotItemHandlerWrapper implements ResourceHandler<ItemResource> {
    private final ResourceHandler<ItemResource> base;
    private final ItemStorage inventory;
    /**
     * Called again on every deep-slot capacity check and insert, with the slot index; its result
     * is added to 64.
     */
    private final IntFunction<Integer> extraLimitFunction;
    private final int deepStart;
    private final int deepEnd;
    private final Runnable onChanged;

    public DeepSlotItemHandlerWrapper(EvolutionPoweredMachineBlockEntity machine, @Nullable Direction side, ResourceHandler<ItemResource> base,
            ItemStorage inventory, IntFunction<Integer> extraLimitFunction, int deepStart, int deepEnd, Runnable onChanged) {
        this.base = base;
        this.inventory = inventory;
        this.extraLimitFunction = extraLimitFunction;
        this.deepStart = deepStart;
        this.deepEnd = deepEnd;
        this.onChanged = onChanged;
    }

    private boolean isDeep(int index) {
        return index >= deepStart && index <= deepEnd;
    }

    /**
     * Resources whose max stack size is 1 or less keep a cap of 1, so unstackable items never pile
     * up in a deep slot. Any other resource gets 64 plus the slot's extra, e.g. an extra of 192
     * gives 256. An empty resource takes the second branch.
     */
    private long deepLimit(int index, ItemResource resource) {
        return !resource.isEmpty() && resource.getMaxStackSize() <= 1 ? 1 : 64L + extraLimitFunction.apply(index);
    }

    @Override
    public int size() {
        return base.size();
    }

    @Override
    public ItemResource getResource(int index) {
        return base.getResource(index);
    }

    @Override
    public long getAmountAsLong(int index) {
        return base.getAmountAsLong(index);
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        return isDeep(index) ? deepLimit(index, resource) : base.getCapacityAsLong(index, resource);
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return base.isValid(index, resource);
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (!isDeep(index)) {
            return base.insert(index, resource, amount, transaction);
        }
        // Validity still comes from the base handler, so the slot's filters apply to deep slots
        // too; only the amount cap differs.
        if (!base.isValid(index, resource)) {
            return 0;
        }
        // The deep cap is handed to insertUpTo in place of the base capacity, which is what lets a
        // deep slot pass 64.
        int inserted = inventory.insertUpTo(index, resource, amount, deepLimit(index, resource), transaction);
        if (inserted > 0) {
            // Tied to the outer commit, so the machine is told once the whole transaction commits,
            // and not when it is aborted.
            transaction.addOuterCommit(onChanged);
        }
        return inserted;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        // Extraction gets no deep cap, so the base handler alone decides how much may leave any
        // slot.
        return base.extract(index, resource, amount, transaction);
    }
}
