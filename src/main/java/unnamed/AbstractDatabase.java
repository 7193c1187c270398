package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Closeable;

/**
 * Lookups with Key find this class's instances wherever it sits in the coroutine context.
 */
public abstract class AbstractDatabase extends ExecutorHolder implements Closeable {
    public static final Companion Key = new Companion(null);

    public static final class Companion extends ContinuationElementKey {
        public Companion() {
            // Keyed under ExecutorHolder.Key, and ElementCast narrows any match to
            // AbstractDatabase or null.
            super(ExecutorHolder.Key, ElementCast.INSTANCE);
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
