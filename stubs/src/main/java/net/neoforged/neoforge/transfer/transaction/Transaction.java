// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Changes made through handlers within a transaction are undone when it closes without a commit.
 * A nested transaction's changes become part of its parent when it commits.
 */
public final class Transaction implements TransactionContext, AutoCloseable {
    /**
     * One open transaction for the whole program, where NeoForge tracks them per thread; no nested
     * transaction can be opened here, since only openRoot builds one.
     */
    @Nullable
    private static Transaction current;

    @Nullable
    private final Transaction parent;
    private final List<Runnable> rollbacks = new ArrayList<>();
    private final List<Runnable> outerCommits = new ArrayList<>();
    private boolean closed;

    private Transaction(@Nullable Transaction parent) {
        this.parent = parent;
    }

    public static Transaction openRoot() {
        if (current != null) {
            throw new IllegalStateException("A transaction is already open");
        }
        current = new Transaction(null);
        return current;
    }

    @Override
    public void addRollback(Runnable undo) {
        rollbacks.add(undo);
    }

    @Override
    public void addOuterCommit(Runnable step) {
        outerCommits.add(step);
    }

    public void commit() {
        if (closed) {
            throw new IllegalStateException("Transaction already closed");
        }
        closed = true;
        current = parent;
        if (parent != null) {
            parent.rollbacks.addAll(rollbacks);
            parent.outerCommits.addAll(outerCommits);
        } else {
            outerCommits.forEach(Runnable::run);
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        current = parent;
        for (int i = rollbacks.size() - 1; i >= 0; i--) {
            rollbacks.get(i).run();
        }
    }
}
