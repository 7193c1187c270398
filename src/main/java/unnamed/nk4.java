package unnamed;

import kotlin.Lazy;

import java.io.Serializable;

public final class nk4 implements d02, Serializable {
    private af1 initializer;
    private Object _value;

    public nk4(af1 initializer) {
        ds1.f(initializer, "initializer");
        this.initializer = initializer;
        // lj4.a marks "not computed yet".
        this._value = lj4.a;
    }

    @Override
    public Object getValue() {
        Object current = this._value;
        // The first call runs the initializer once and then drops it. Later calls return the
        // cached value.
        if (current == lj4.a) {
            af1 init = this.initializer;
            ds1.c(init);
            this._value = init.invoke();
            this.initializer = null;
        }

        return this._value;
    }

    /**
     * Serialization computes the value first and writes that in place of this object.
     */
    private final Object writeReplace() {
        return new fq1(this.getValue());
    }

    @Override
    public boolean isInitialized() {
        return this._value != lj4.a;
    }

    @Override
    public String toString() {
        return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
