// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.transfer.transaction;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** State that takes a snapshot before its first change in a transaction and goes back to it on rollback. */
public abstract class SnapshotJournal<T> {
    private final Set<TransactionContext> journaled = Collections.newSetFromMap(new IdentityHashMap<>());

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** Runs once the outermost transaction that changed this state commits. */
    protected void onRootCommit(T originalState) {
    }

    public void updateSnapshots(TransactionContext transaction) {
        if (journaled.add(transaction)) {
            T snapshot = createSnapshot();
            transaction.addRollback(() -> {
                journaled.remove(transaction);
                revertToSnapshot(snapshot);
            });
            transaction.addOuterCommit(() -> {
                journaled.remove(transaction);
                onRootCommit(snapshot);
            });
        }
    }
}
