// Stand-in for the graph3 library, not its code.
package dev.gigaherz.graph3;

/** Data a graph carries, merged when two graphs join. */
public interface Mergeable<T extends Mergeable<T>> {
    /** Carries no data. */
    final class Dummy implements Mergeable<Dummy> {
    }
}
