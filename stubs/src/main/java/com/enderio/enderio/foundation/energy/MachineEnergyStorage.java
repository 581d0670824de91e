// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.energy;

import com.enderio.enderio.api.io.energy.EnergyIOMode;

import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import java.util.function.IntSupplier;

import org.jetbrains.annotations.Nullable;

/**
 * A machine's energy buffer. Its capacity follows the machine's capacitor; outside handlers may
 * insert or extract only as the machine's energy mode allows, while add and subtract are the
 * machine's own.
 */
public class MachineEnergyStorage implements EnergyHandler {
    private final EnergyIOMode mode;
    private final IntSupplier capacity;
    private final Runnable onChanged;
    private int stored;

    public MachineEnergyStorage(EnergyIOMode mode, IntSupplier capacity, Runnable onChanged) {
        this.mode = mode;
        this.capacity = capacity;
        this.onChanged = onChanged;
    }

    @Override
    public long getAmountAsLong() {
        return Math.min(stored, getCapacityAsLong());
    }

    @Override
    public long getCapacityAsLong() {
        return Math.max(0, capacity.getAsInt());
    }

    public void setEnergyStored(int energy) {
        this.stored = Math.max(0, energy);
        onChanged.run();
    }

    /** Adds up to the amount, within capacity; returns what went in. */
    public int add(int amount, @Nullable TransactionContext transaction) {
        int current = getAmountAsInt();
        int added = (int) Math.max(0, Math.min(amount, getCapacityAsLong() - current));
        if (added > 0) {
            change(current + added, transaction);
        }
        return added;
    }

    /** Takes up to the amount; returns what came out. */
    public int subtract(int amount) {
        int current = getAmountAsInt();
        int taken = Math.max(0, Math.min(amount, current));
        if (taken > 0) {
            change(current - taken, null);
        }
        return taken;
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        return mode.canInput() ? add(amount, transaction) : 0;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        if (!mode.canOutput()) {
            return 0;
        }
        int current = getAmountAsInt();
        int taken = Math.max(0, Math.min(amount, current));
        if (taken > 0) {
            change(current - taken, transaction);
        }
        return taken;
    }

    private void change(int next, @Nullable TransactionContext transaction) {
        int before = stored;
        if (transaction != null) {
            transaction.addRollback(() -> setEnergyStored(before));
        }
        setEnergyStored(next);
    }
}
