// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** A vanilla container's slots as an item handler. */
public class VanillaContainerWrapper implements ResourceHandler<ItemResource> {
    private final Container container;

    public VanillaContainerWrapper(Container container) {
        this.container = container;
    }

    @Override
    public int size() {
        return container.getContainerSize();
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(container.getItem(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return container.getItem(index).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        return resource.isEmpty() ? container.getMaxStackSize() : Math.min(container.getMaxStackSize(), resource.getMaxStackSize());
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        // Accepts any item in any slot, whereas NeoForge's wrapper asks the container's
        // canPlaceItem.
        return true;
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack current = container.getItem(index);
        if (resource.isEmpty() || amount <= 0 || (!current.isEmpty() && !resource.matches(current))) {
            return 0;
        }
        int moved = (int) Math.max(0, Math.min(amount, getCapacityAsLong(index, resource) - current.getCount()));
        if (moved > 0) {
            set(index, current.isEmpty() ? resource.toStack(moved) : current.copyWithCount(current.getCount() + moved), transaction);
        }
        return moved;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack current = container.getItem(index);
        if (resource.isEmpty() || amount <= 0 || current.isEmpty() || !resource.matches(current)) {
            return 0;
        }
        int moved = Math.min(amount, current.getCount());
        set(index, current.copyWithCount(current.getCount() - moved), transaction);
        return moved;
    }

    private void set(int index, ItemStack next, TransactionContext transaction) {
        ItemStack before = container.getItem(index);
        transaction.addRollback(() -> container.setItem(index, before));
        container.setItem(index, next.isEmpty() ? ItemStack.EMPTY : next);
    }
}
