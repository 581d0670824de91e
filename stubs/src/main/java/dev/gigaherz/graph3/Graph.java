// Stand-in for the graph3 library, not its code.
package dev.gigaherz.graph3;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Objects joined by links. Linking objects of two graphs merges them into one; removing an object
 * splits what is no longer linked into graphs of their own.
 */
public class Graph<T extends Mergeable<T>> {
    private final Map<GraphObject<T>, Set<GraphObject<T>>> links = new LinkedHashMap<>();

    /** Puts the object in a graph linked to the neighbours: a new graph, or the neighbours' graphs merged. */
    public static <T extends Mergeable<T>> Graph<T> integrate(GraphObject<T> object, List<GraphObject<T>> neighbours) {
        Graph<T> graph = new Graph<>();
        graph.add(object);
        for (GraphObject<T> neighbour : neighbours) {
            connect(object, neighbour);
        }
        return object.getGraph();
    }

    /** Links the two objects; an object in no graph joins the other's, two graphs become one. */
    public static <T extends Mergeable<T>> void connect(GraphObject<T> a, GraphObject<T> b) {
        if (a.getGraph() == null) {
            new Graph<T>().add(a);
        }
        if (b.getGraph() == null) {
            a.getGraph().add(b);
        } else if (b.getGraph() != a.getGraph()) {
            Graph<T> from = b.getGraph();
            Graph<T> into = a.getGraph();
            for (Map.Entry<GraphObject<T>, Set<GraphObject<T>>> entry : from.links.entrySet()) {
                into.links.put(entry.getKey(), entry.getValue());
                entry.getKey().setGraph(into);
            }
            from.links.clear();
        }
        Graph<T> graph = a.getGraph();
        graph.links.get(a).add(b);
        graph.links.get(b).add(a);
    }

    private void add(GraphObject<T> object) {
        links.put(object, new LinkedHashSet<>());
        object.setGraph(this);
    }

    public Collection<GraphObject<T>> getObjects() {
        return Collections.unmodifiableSet(links.keySet());
    }

    /**
     * Takes the object and its links out. The objects still linked to the first remaining one stay
     * in this graph; each other linked group gets a new graph.
     */
    public void remove(GraphObject<T> object) {
        Set<GraphObject<T>> neighbours = links.remove(object);
        if (neighbours == null) {
            return;
        }
        object.setGraph(null);
        neighbours.forEach(n -> links.get(n).remove(object));
        List<GraphObject<T>> left = new ArrayList<>(links.keySet());
        Set<GraphObject<T>> kept = reachable(left.isEmpty() ? null : left.get(0));
        for (GraphObject<T> other : left) {
            if (!kept.contains(other) && other.getGraph() == this) {
                Graph<T> split = new Graph<>();
                for (GraphObject<T> member : reachable(other)) {
                    split.links.put(member, links.remove(member));
                    member.setGraph(split);
                }
            }
        }
    }

    private Set<GraphObject<T>> reachable(GraphObject<T> start) {
        Set<GraphObject<T>> seen = new LinkedHashSet<>();
        if (start == null) {
            return seen;
        }
        Deque<GraphObject<T>> queue = new ArrayDeque<>(List.of(start));
        while (!queue.isEmpty()) {
            GraphObject<T> next = queue.poll();
            if (seen.add(next)) {
                queue.addAll(links.get(next));
            }
        }
        return seen;
    }
}
