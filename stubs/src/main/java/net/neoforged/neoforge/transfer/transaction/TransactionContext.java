// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.transfer.transaction;

/** An open transaction, as the handlers that change state within it see it. */
public interface TransactionContext {
    /** Queues an undo step, run if this transaction (or one it is part of) is not committed. */
    void addRollback(Runnable undo);

    /** Queues a step to run once the outermost transaction commits. */
    void addOuterCommit(Runnable step);
}
