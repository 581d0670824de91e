// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Indexed slots holding amounts of one resource each; changes happen within a transaction. */
public interface ResourceHandler<T extends Resource> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    long getCapacityAsLong(int index, T resource);

    boolean isValid(int index, T resource);

    /** Inserts up to the amount into the slot; returns how much went in. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Extracts up to the amount of the resource from the slot; returns how much came out. */
    int extract(int index, T resource, int amount, TransactionContext transaction);

    default int getAmountAsInt(int index) {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong(index));
    }

    default int insert(T resource, int amount, TransactionContext transaction) {
        int inserted = 0;
        for (int i = 0; i < size() && inserted < amount; i++) {
            if (!getResource(i).isEmpty() && getResource(i).equals(resource)) {
                inserted += insert(i, resource, amount - inserted, transaction);
            }
        }
        for (int i = 0; i < size() && inserted < amount; i++) {
            if (getResource(i).isEmpty()) {
                inserted += insert(i, resource, amount - inserted, transaction);
            }
        }
        return inserted;
    }

    default int extract(T resource, int amount, TransactionContext transaction) {
        int extracted = 0;
        for (int i = 0; i < size() && extracted < amount; i++) {
            if (getResource(i).equals(resource)) {
                extracted += extract(i, resource, amount - extracted, transaction);
            }
        }
        return extracted;
    }
}
