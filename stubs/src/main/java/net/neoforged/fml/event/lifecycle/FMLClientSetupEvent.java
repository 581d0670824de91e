// Stand-in for NeoForge's loader (host), not its code.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Client setup; work queued here runs on the main thread once the event has gone round. */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
    private final java.util.List<Runnable> queued = new java.util.ArrayList<>();

    /**
     * NeoForge returns a CompletableFuture here.
     */
    public void enqueueWork(Runnable work) {
        queued.add(work);
    }

    /** Runs the queued work; the loader calls it after posting. */
    public void runQueuedWork() {
        queued.forEach(Runnable::run);
        queued.clear();
    }
}
