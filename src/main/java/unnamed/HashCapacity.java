package unnamed;

/**
 * Table sizes for the int-keyed maps.
 */
final class HashCapacity {
    private HashCapacity() {
    }

    /** The smallest power of two that holds the expected entries, at least 2. */
    static int capacityFor(int expected) {
        int capacity = 2;
        while (capacity < expected) {
            capacity <<= 1;
        }
        return capacity;
    }
}
