package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class NaturalOrderComparator implements Comparator {
    public static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

    public int a(Comparable a, Comparable b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        return a.compareTo(b);
    }

    public NaturalOrderComparator() {
    }

    /**
     * Non-Comparable arguments fail the cast, and null arguments fail the null checks in a.
     */
    @Override
    public int compare(Object obj, Object obj2) {
        return a((Comparable) obj, (Comparable) obj2);
    }

    @Override
    public final Comparator reversed() {
        // Returns a shared instance instead of wrapping this one.
        return ReverseOrderComparator.INSTANCE;
    }
}
