package unnamed;

/**
 * Range checks for array copies.
 */
public final class cc {
    private cc() {
    }

    /** Throws IndexOutOfBoundsException when toIndex is past the array's size. */
    public static void a(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }
}
