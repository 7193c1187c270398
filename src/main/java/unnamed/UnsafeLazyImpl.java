/*
 * Lazily computes a value once, on the first getValue call, and then releases the initializer. The
 * _value field holds a sentinel until then. There is no locking, so concurrent first calls can
 * each run the initializer. Serialization replaces the object with an already-initialized lazy
 * holding the value.
 */
package unnamed;

import kotlin.InitializedLazyImpl;
import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

import java.io.Serializable;

public final class UnsafeLazyImpl implements Lazy, Serializable {
    private Function0 initializer;
    private Object _value;

    public UnsafeLazyImpl(Function0 initializer) {
        IntrinsicChecks.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        // UNINITIALIZED_VALUE.INSTANCE marks "not computed yet".
        this._value = UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public Object getValue() {
        Object current = this._value;
        // Unsynchronized check: two threads that both see the sentinel will both invoke the
        // initializer.
        if (current == UNINITIALIZED_VALUE.INSTANCE) {
            Function0 init = this.initializer;
            IntrinsicChecks.checkNotNull(init);
            this._value = init.invoke();
            // Dropping the initializer after use releases whatever it referenced.
            this.initializer = null;
        }

        return this._value;
    }

    private final Object writeReplace() {
        // Serializing forces the value to be computed, then writes a lazy object that holds that
        // value.
        return new InitializedLazyImpl(this.getValue());
    }

    @Override
    public boolean isInitialized() {
        return this._value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public String toString() {
        return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
