/*
 * Turns Iterables, varargs arrays and Iterators into sequential Streams. The from, stream, ofList
 * and ofArray aliases forward to the two of overloads, and a null Iterable or null array gives
 * Stream.empty().
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/** java.util.stream over the app's collections, arrays and iterators; an absent source gives an empty stream. */
public final class Streams {

    private Streams() {
    }

    public static <T> Stream<T> of(Iterable<T> items) {
        if (items == null) {
            return Stream.empty();
        }
        // A Collection is streamed directly. Any other Iterable is wrapped from its spliterator
        // with parallel set to false.
        if (items instanceof Collection) {
            return ((Collection<T>) items).stream();
        }
        return StreamSupport.stream(items.spliterator(), false);
    }

    @SafeVarargs
    public static <T> Stream<T> of(T... items) {
        return items == null ? Stream.empty() : Arrays.stream(items);
    }

    public static <T> Stream<T> from(Iterable<T> items) {
        return of(items);
    }

    public static <T> Stream<T> stream(Iterable<T> items) {
        return of(items);
    }

    public static <T> Stream<T> ofList(Iterable<T> items) {
        return of(items);
    }

    @SafeVarargs
    public static <T> Stream<T> ofArray(T... items) {
        return of(items);
    }

    public static <T> Stream<T> ofIterator(Iterator<T> iterator) {
        // The iterator is consumed lazily as the stream runs. The size is unknown and the order is
        // kept.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED), false);
    }
}
