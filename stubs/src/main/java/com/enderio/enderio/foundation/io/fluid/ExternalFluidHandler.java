// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.io.fluid;

import com.enderio.core.common.storage.FluidStorage;

import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** A machine's tanks as neighbours and held containers see them: each tank's outside rules apply. */
public class ExternalFluidHandler implements ResourceHandler<FluidResource> {
    private final FluidStorage storage;

    public ExternalFluidHandler(FluidStorage storage) {
        this.storage = storage;
    }

    @Override
    public int size() {
        return storage.size();
    }

    @Override
    public FluidResource getResource(int index) {
        return storage.getResource(index);
    }

    @Override
    public long getAmountAsLong(int index) {
        return storage.getAmountAsLong(index);
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return storage.getCapacityAsLong(index, resource);
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return storage.isValid(index, resource) && storage.layout().slotConfig(index).externalRules().canInsert(resource);
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        return storage.layout().slotConfig(index).externalRules().canInsert(resource) ? storage.insert(index, resource, amount, transaction) : 0;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        return storage.layout().slotConfig(index).externalRules().canExtract(resource) ? storage.extract(index, resource, amount, transaction) : 0;
    }
}
