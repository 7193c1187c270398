/*
 * Joins Source with Kotlin's Function0, adding accessors for the value, its delegate and a Getter
 * that is itself a Function0.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public interface ValueSource extends Source, Function0 {

    public abstract Object get();

    public abstract Object getDelegate();

    public abstract Getter getGetter();

    public interface Getter extends Source.Getter, Function0 {
    }
}
