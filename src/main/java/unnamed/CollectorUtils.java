package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Utility class with basic collectors (joining, list and map collection) for older API levels.
 * <pre>
 *   Usage:
 *  {@link CollectorUtils#joining(CharSequence)}
 *  {@link CollectorUtils#toMap(Function, Function)}
 *  {@link CollectorUtils#toMapWithSupplier(Function, Function, Supplier)}
 *  {@link CollectorUtils#joiningWithAffixes(CharSequence, CharSequence, CharSequence)}
 *  {@link CollectorUtils#joiningWithAffixesAndEmptyValue(CharSequence, CharSequence, CharSequence, String)}
 *  {@link CollectorUtils#toList()}
 * </pre>
 */
@SuppressWarnings("unchecked")
public abstract class CollectorUtils {

    /**
     * <p>
     * Returns a {@code Collector} that concatenates the input elements into a {@code
     * String}, in encounter order, separated by the given delimiter.
     * </p>
     *
     * @param delimiter the separator placed between elements
     * @return A {@code Collector} which concatenates CharSequence elements.
     */
    public static Collector<CharSequence, ?, String>
    joining(final CharSequence delimiter) {
        // Empty prefix and suffix make the empty value "", so no elements yields an empty string.
        return 	joiningWithAffixes(delimiter, "", "");
    }

    /**
     * <p>
     * Returns a {@code Collector} that accumulates elements into a {@code HashMap}
     * whose keys and values are the result of applying the provided mapping
     * functions to the input elements.
     * </p>
     *
     * <p>
     * If the mapped keys contain duplicates, an {@code IllegalStateException}
     * is thrown when the collection operation is performed.
     * </p>
     *
     * @param keyMapper a mapping function to produce keys
     * @param valueMapper a mapping function to produce values
     * @return a {@code Collector} which collects elements into a {@code Map} whose
     * keys and values are the result of applying mapping functions to
     * the input elements
     */
    public static <T, K, V> Collector<T, ?, Map<K, V>>
    toMap(
            final Function<? super T, ? extends K> keyMapper,
            final Function<? super T, ? extends V> valueMapper
    ) {
        // Each collection gets its own fresh HashMap; a duplicate key throws from the accumulator.
        return toMapWithSupplier(keyMapper, valueMapper, CollectorUtils.<K, V, Map<K, V>>hashMapSupplier());
    }

    /**
     * Creates the exception thrown when a collection operation
     * detects a duplicate key.
     *
     * @param k the duplicate key
     * @param u 1st value to be accumulated
     * @param v 2nd value to be accumulated
     */
    public static IllegalStateException
    duplicateKeyError(final Object k, final Object u, final Object v) {
        return newDuplicateKeyException(k, u, v);
    }

    /**
     * Returns its argument unchanged. CollectorImpl uses it as the default finisher when the
     * container is itself the result.
     */
    public static Function<Object, Object> identityFunction() {
        return new Function<Object, Object>() {
            @Override
            public Object apply(final Object value) {
                return value;
            }
        };
    }

    public static IllegalStateException newDuplicateKeyException(
            final Object key,
            final Object value1,
            final Object value2
    ) {
        return new IllegalStateException(
                String.format(
                        "Duplicate key %s (attempted merging values %s and %s)",
                        key,
                        value1,
                        value2
                )
        );
    }

    /**
     * The cast to M is unchecked and erased. If M is a Map type that HashMap does not implement,
     * nothing fails here; the ClassCastException appears only where the result is used as M.
     */
    public static <T, K, M extends Map<T, K>> Supplier<M> hashMapSupplier() {
        return new Supplier<M>() {
            @Override
            public M get() {
                return (M) (new HashMap<T, K>());
            }

        };
    }

    /**
     * The field is shared, but each get() allocates a new two-element array, so containers are
     * never shared between collections.
     */
    public static final Supplier<long[]> longArraySupplier = new Supplier<long[]>() {

        @Override
        public long[] get() {
            return new long[] { 0, 0 };
        }

    };

    public static final Supplier<double[]> doubleArraySupplier = new Supplier<double[]>() {

        @Override
        public double[] get() {
            return new double[] { 0, 0 };
        }

    };

    public static Collector<CharSequence, ?, String>
    joiningWithAffixes(
            final CharSequence delimiter,
            final CharSequence prefix,
            final CharSequence suffix
    ) {
        // For no elements the result is prefix + suffix; for example, prefix "[" and suffix "]"
        // give "[]".
        return joiningWithAffixesAndEmptyValue(
                delimiter,
                prefix,
                suffix,
                prefix.toString() + suffix.toString()
        );
    }

    /**
     * emptyValue is returned only when nothing was appended; otherwise the result is prefix,
     * elements joined by delimiter, then suffix.
     */
    public static Collector<CharSequence, ?, String>
    joiningWithAffixesAndEmptyValue(
            final CharSequence delimiter,
            final CharSequence prefix,
            final CharSequence suffix,
            final String emptyValue
    ) {
        return
                new CollectorImpl<StringBuilder, CharSequence, String>(
                        new Supplier<StringBuilder>() {
                            @Override
                            public StringBuilder get() {
                                return new StringBuilder();
                            }
                        },
                        new Accumulator<StringBuilder, CharSequence>() {
                            public void
                            append(final StringBuilder builder, final CharSequence value) {
                                // The prefix goes before the first element, the delimiter before every later one.
                                if (builder.length() > 0) {
                                    builder.append(delimiter);
                                } else {
                                    // A leading marker char keeps the builder non-empty even when the
                                    // prefix and first element are empty; the finisher skips it.
                                    builder.append('\0').append(prefix);
                                }
                                builder.append(value);
                            }

                            @Override
                            public void accept(final StringBuilder left, final CharSequence right) {
                                append(left, right);
                            }
                        },
                        new Function<StringBuilder,String>() {
                            public String finish(StringBuilder builder) {
                                // The suffix is appended to the builder itself, so applying the
                                // finisher twice to the same builder appends it twice.
                                return builder.length() == 0 ? emptyValue :
                                        (builder.append(suffix)).substring(1);
                            }
                            @Override
                            public String apply(StringBuilder accumulated) {
                                return finish(accumulated);
                            }
                        }
                );
    }

    /**
     * Keeps encounter order and duplicates in an ArrayList and returns that list through the
     * identity finisher.
     */
    public static <T> Collector<T, ?, List<T>> toList() {
        return new CollectorImpl<List<T>, T,List<T>> (
                new Supplier<List<T>>() {
                    @Override
                    public List<T> get() {
                        return new ArrayList<T>();
                    }
                },
                new Accumulator<List<T>, T>() {
                    @Override
                    public void accept(List<T> o, T t) {
                        add(o, t);
                    }

                    private void add(List<T> list, T t) {
                        list.add(t);
                    }
                }

        );
    }
    /**
     * <p>
     * Returns a {@code Collector} that accumulates elements into a {@code Map}
     * created by the given supplier, whose keys and values are the result of
     * applying the provided mapping functions to the input elements.
     * </p>
     *
     * <p>
     * If the mapped keys contain duplicates, an {@code IllegalStateException}
     * is thrown when the collection operation is performed.
     * </p>
     *
     * @param keyMapper a mapping function to produce keys
     * @param valueMapper a mapping function to produce values
     * @param mapSupplier a supplier of the map to fill
     * @return a {@code Collector} which collects elements into a {@code Map} whose
     * keys and values are the result of applying mapping functions to
     * the input elements
     */
    public static <T, K, V, M extends Map<K, V>> Collector<T, ?, M>
    toMapWithSupplier(
            final Function<? super T, ? extends K> keyMapper,
            final Function<? super T, ? extends V> valueMapper,
            final Supplier<M> mapSupplier
    ) {

        return
                new CollectorImpl<M, T, M>(
                        mapSupplier,
                        new Accumulator<M, T>() {
                            @Override
                            public void accept(M m, T t) {
                                put(m, t);
                            }

                            public void
                            put(final M map, final T element) {
                                final K key = keyMapper.apply(element);
                                // A duplicate is detected only by put returning non-null, so
                                // values must be non-null or repeats would go unnoticed.
                                final V value = NullChecks.checkNotNull(valueMapper.apply(element));
                                final V oldValue = map.put(key, value);
                                if (oldValue != null) {
                                    // Restore the previous value before reporting the duplicate.
                                    map.put(key, oldValue);
                                    // Because the old value was put back first, the map still
                                    // holds the first value for the key when the exception leaves.
                                    throw duplicateKeyError(key, oldValue, value);
                                }
                            }
                        }
                );
    }


    /**
     * The type parameters are ordered container, element, result, while Collector takes element,
     * container, result.
     */
    public static final class CollectorImpl<T, R, K> implements Collector<R, T, K> {

        public final Supplier<T>     supplier;
        public final Accumulator<T, R> accumulator;
        public final Function<T, K> finisher;

        public CollectorImpl(
                final Supplier<T>     supplier,
                final Accumulator<T, R> accumulator

        ) {
            // The identity finisher is cast unchecked, so this form is only correct when the
            // result type K is the container type T.
            this (supplier, accumulator, (Function<T, K>) CollectorUtils.identityFunction());
        }

        public CollectorImpl(
                final Supplier<T>           supplier,
                final Accumulator<T, R>       accumulator,
                final Function<T, K>  finisher
        ) {

            this.supplier         = supplier;
            this.accumulator      = accumulator;
            this.finisher  = finisher;
        }

        @Override
        public Accumulator<T, R> accumulator() {
            return this.accumulator;
        }

        @Override
        public Function<T, K> finisher() {
            return this.finisher;
        }

        @Override
        public Supplier<T> supplier() {
            return this.supplier;
        }
    }

}
