package unnamed;

import java.util.function.BiConsumer;

/**
 * Adds an element to a collector's container.
 */
public interface Accumulator<A, T> extends BiConsumer<A, T> {
}
