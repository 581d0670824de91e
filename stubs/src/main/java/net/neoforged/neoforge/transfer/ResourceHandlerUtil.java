// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public final class ResourceHandlerUtil {
    private ResourceHandlerUtil() {
    }

    /** Extracts up to the amount of the first resource the filter accepts; null if none came out. */
    @Nullable
    public static <T extends Resource> ResourceStack<T> extractFirst(ResourceHandler<T> handler, Predicate<T> filter, int amount, TransactionContext transaction) {
        for (int i = 0; i < handler.size(); i++) {
            T resource = handler.getResource(i);
            if (!resource.isEmpty() && filter.test(resource)) {
                int extracted = handler.extract(i, resource, amount, transaction);
                if (extracted > 0) {
                    return new ResourceStack<>(resource, extracted);
                }
            }
        }
        return null;
    }
}
