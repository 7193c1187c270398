package unnamed;

import kotlin.Pair;

/**
 * Pair related helpers.
 */
abstract public class Pairs {

    /**
     * Creates a pair of two objects of possibly different types
     */
    public static final Pair create(Object object1, Object object2) {
        // The elements keep their argument order: object1 first, object2 second.
        return new Pair(object1, object2);
    }
}
