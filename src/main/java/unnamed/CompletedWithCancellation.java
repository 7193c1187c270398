/*
 * Holds a result together with the function to run if it is cancelled, as an immutable value whose
 * equality, hash and text form all cover both fields.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A result paired with the handler to call on cancellation.
 */
public final class CompletedWithCancellation {
    public final Object result;
    public final Function1 onCancellation;

    public CompletedWithCancellation(final Object result, final Function1 onCancellation) {
        this.result = result;
        this.onCancellation = onCancellation;
    }

    @Override
    public boolean equals(final Object other) {
        // Identity returns true at once; otherwise the other object must be the same type and both
        // fields must match under Preconditions4.areEqual.
        if (this == other) {
            return true;
        } else if (!(other instanceof CompletedWithCancellation)) {
            return false;
        } else {
            final CompletedWithCancellation that = (CompletedWithCancellation)other;
            if (!Preconditions4.areEqual(this.result, that.result)) {
                return false;
            } else {
                if (!Preconditions4.areEqual(this.onCancellation, that.onCancellation)) {
                    return false;
                }
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // A null result counts as 0, so (null, f) hashes to f.hashCode() and (r, f) to 31 times
        // r.hashCode() plus f.hashCode().
        return (this.result == null ? 0 : this.result.hashCode()) * 31 + this.onCancellation.hashCode();
    }

    @Override
    public String toString() {
        return "CompletedWithCancellation(result=" + this.result + ", onCancellation=" + this.onCancellation + ")";
    }
}
