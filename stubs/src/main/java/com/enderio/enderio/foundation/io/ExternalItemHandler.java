// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.io;

import com.enderio.core.common.storage.ItemStorage;

import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** A machine's inventory as neighbours see it: each slot's outside rules apply. */
public class ExternalItemHandler implements ResourceHandler<ItemResource> {
    private final ItemStorage storage;

    public ExternalItemHandler(ItemStorage storage) {
        this.storage = storage;
    }

    @Override
    public int size() {
        return storage.size();
    }

    @Override
    public ItemResource getResource(int index) {
        return storage.getResource(index);
    }

    @Override
    public long getAmountAsLong(int index) {
        return storage.getAmountAsLong(index);
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        return storage.getCapacityAsLong(index, resource);
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return storage.isValid(index, resource) && storage.slotConfig(index).externalRules().canInsert(resource);
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        return storage.slotConfig(index).externalRules().canInsert(resource) ? storage.insert(index, resource, amount, transaction) : 0;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        return storage.slotConfig(index).externalRules().canExtract(resource) ? storage.extract(index, resource, amount, transaction) : 0;
    }
}
