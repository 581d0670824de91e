// Stand-in for the graph3 library, not its code.
package dev.gigaherz.graph3;

/** A node of a graph; the graph tells it which graph it belongs to. */
public interface GraphObject<T extends Mergeable<T>> {
    Graph<T> getGraph();

    void setGraph(Graph<T> graph);
}
