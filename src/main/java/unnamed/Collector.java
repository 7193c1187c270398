package unnamed;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Collects elements of type T into a container of type A, and finishes it into a result R.
 */
public interface Collector<T, A, R> {
    Supplier<A> supplier();

    Accumulator<A, T> accumulator();

    Function<A, R> finisher();
}
