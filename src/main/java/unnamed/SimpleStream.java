package unnamed;

import java.util.Map;
import java.util.stream.Stream;

/** Streams over stored collections and over the entries of a map (SharedPreferences.getAll). */
public final class SimpleStream {

    private SimpleStream() {
    }

    public static <T> Stream<T> of(Iterable<T> items) {
        return Streams.of(items);
    }

    public static <K, V> Stream<Map.Entry<K, V>> ofMap(Map<K, V> map) {
        return map == null ? Stream.empty() : map.entrySet().stream();
    }
}
