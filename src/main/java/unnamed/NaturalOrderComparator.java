package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class NaturalOrderComparator implements Comparator {
    public static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

    public int compare(Comparable a, Comparable b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        return a.compareTo(b);
    }

    public NaturalOrderComparator() {
    }

    /**
     * Non-Comparable arguments fail the cast, and null arguments fail the null checks of the Comparable overload.
     */
    @Override
    public int compare(Object a, Object b) {
        return compare((Comparable) a, (Comparable) b);
    }

    @Override
    public final Comparator reversed() {
        // Returns a shared instance instead of wrapping this one.
        return ReverseOrderComparator.INSTANCE;
    }
}
