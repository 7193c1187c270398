/*
 * Builds Lazy values from an initializer whose arguments are checked for null. The one-argument
 * form and SYNCHRONIZED both build a SynchronizedLazyImpl, PUBLICATION builds a PublicationLazy,
 * and NONE builds a SynchronizedLazy.
 */
package unnamed;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.NoWhenBranchMatchedException;

public abstract class LazyKt {

    public static final Lazy lazy(Function0 initializer) {
        Preconditions4.checkNotNullParameter(initializer, "initializer");
        return new SynchronizedLazyImpl(initializer, null, 2, null);
    }

    public static final Lazy lazy(LazyMode mode, Function0 initializer) {
        Preconditions4.checkNotNullParameter(mode, "mode");
        Preconditions4.checkNotNullParameter(initializer, "initializer");
        switch (mode) {
            case SYNCHRONIZED:
                return new SynchronizedLazyImpl(initializer, null, 2, null);
            case PUBLICATION:
                return new PublicationLazy(initializer);
            case NONE:
                return new SynchronizedLazy(initializer);
            default:
                // Reached only for a mode value that none of the cases above handle.
                throw new NoWhenBranchMatchedException();
        }
    }

}
