/*
 * Holds a value made on first use by an initializer that several threads may run at once.
 * compareAndSet lets only the first result stick, and every later caller reads that result.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

/**
 * A lazy value that any thread may make; the first value stored is the one every thread gets.
 */
public final class PublicationLazy implements Lazy, Serializable {
    /**
     * A private sentinel, so a null made by the initializer still counts as set.
     */
    private static final Object UNSET = new Object();

    private volatile Function0 initializer;
    private final AtomicReference<Object> value = new AtomicReference<>(UNSET);

    public PublicationLazy(Function0 initializer) {
        this.initializer = initializer;
    }

    @Override
    public Object getValue() {
        Object current = value.get();
        if (current != UNSET) {
            return current;
        }
        Function0 init = initializer;
        if (init != null) {
            Object made = init.invoke();
            // A thread that loses the race drops its own result and reads the winner's below.
            if (value.compareAndSet(UNSET, made)) {
                // Dropped after success so the initializer and whatever it captures can be freed.
                initializer = null;
                return made;
            }
        }
        return value.get();
    }

    @Override
    public boolean isInitialized() {
        return value.get() != UNSET;
    }

    @Override
    public String toString() {
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
