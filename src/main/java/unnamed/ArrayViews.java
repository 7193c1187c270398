package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Array views.
 */
public final class ArrayViews {
    private ArrayViews() {
    }

    /** A fixed-size list backed by the array. */
    public static List asList(Object[] array) {
        return Arrays.asList(array);
    }
}
