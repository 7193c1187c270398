package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Array views.
 */
public final class gc {
    private gc() {
    }

    /** A fixed-size list backed by the array. */
    public static List a(Object[] array) {
        return Arrays.asList(array);
    }
}
