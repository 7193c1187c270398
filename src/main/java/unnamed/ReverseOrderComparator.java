package unnamed;

import java.util.Comparator;

/**
 * Compares Comparables in reverse natural order; reversed gives the natural order back.
 */
public final class ReverseOrderComparator implements Comparator {
    public static final ReverseOrderComparator INSTANCE = new ReverseOrderComparator();

    private ReverseOrderComparator() {
    }

    @Override
    public int compare(Object a, Object b) {
        return ((Comparable) b).compareTo(a);
    }

    @Override
    public Comparator reversed() {
        return NaturalOrderComparator.INSTANCE;
    }
}
