// Stand-in for the Minecraft host, not its code.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/** Collects the problems met while reading saved data, and logs them at the end. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {
    };

    void report(String problem);

    /** Where in the saved data a problem was met. */
    interface PathElement {
        String get();
    }

    final class ScopedCollector implements ProblemReporter, AutoCloseable {
        private final PathElement path;
        private final Logger logger;
        private final List<String> problems = new ArrayList<>();

        public ScopedCollector(PathElement path, Logger logger) {
            this.path = path;
            this.logger = logger;
        }

        @Override
        public void report(String problem) {
            problems.add(problem);
        }

        public boolean isEmpty() {
            return problems.isEmpty();
        }

        @Override
        public void close() {
            if (!problems.isEmpty()) {
                logger.warn("Problems reading {}: {}", path.get(), problems);
            }
        }
    }
}
