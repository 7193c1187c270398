package unnamed;

import java.util.HashSet;

/**
 * Base of the classes that add the classes they need to a set; by default they add none.
 */
public abstract class SetCollectorRoot {
    public static final int DEFAULT_FLAGS = 0;

    public void collect(HashSet targetClasses) {
    }
}
