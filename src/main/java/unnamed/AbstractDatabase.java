/*
 * Abstract coroutine dispatcher that can also be closed. Its companion Key lets a coroutine
 * context look the dispatcher up and get it back typed as an AbstractDatabase.
 */
package unnamed;

import kotlin.coroutines.AbstractCoroutineContextKey;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.CoroutineDispatcher;

import java.io.Closeable;

public abstract class AbstractDatabase extends CoroutineDispatcher implements Closeable {
    /**
     * Lookup key for coroutine contexts: get(Key) yields this dispatcher only when the element is
     * an AbstractDatabase, otherwise null.
     */
    public static final Companion Key = new Companion(null);

    public static final class Companion extends AbstractCoroutineContextKey {
        public Companion() {
            // Keyed under CoroutineDispatcher.Key, and ElementCast narrows any match to
            // AbstractDatabase or null.
            super(CoroutineDispatcher.Key, ElementCast.INSTANCE);
        }

        /**
         * Takes the Kotlin default-constructor marker, ignores it and delegates to the no-argument
         * constructor.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
