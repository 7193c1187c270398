package unnamed;

import java.util.Collection;

/**
 * Conversions to int arrays.
 */
public final class IntArrayUtils {
    private IntArrayUtils() {
    }

    /** Copies the numbers of the collection, in iteration order, into a new int array. */
    public static int[] toIntArray(Collection collection) {
        int[] result = new int[collection.size()];
        int index = 0;
        for (Object value : collection) {
            result[index++] = ((Number) value).intValue();
        }
        return result;
    }
}
