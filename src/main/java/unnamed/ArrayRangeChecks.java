package unnamed;

/**
 * Range checks for array copies.
 */
public final class ArrayRangeChecks {
    private ArrayRangeChecks() {
    }

    /** Throws IndexOutOfBoundsException when toIndex is past the array's size. */
    public static void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }
}
