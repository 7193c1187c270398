/*
 * Collector base whose flags start at SetCollectorRoot.DEFAULT_FLAGS.
 */
package unnamed;

import java.util.HashSet;

public abstract class SetCollectorBase extends SetCollectorRoot {
    public int flags = SetCollectorRoot.DEFAULT_FLAGS;

    /**
     * Empty body, so the passed set stays unchanged.
     */
    @Override
    public void collect(HashSet targetClasses) {}
}
