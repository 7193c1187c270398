/*
 * A collection whose size() is final and always returns what the subclass's computeSize supplies.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;

/** Internal helper implementation. */
public abstract class SizedCollection extends AbstractCollection<Object> implements Collection<Object>, Sized {

    @Override
    public final int size() {
        return computeSize();
    }

    /**
     * Called on every size() call, since no result is cached.
     */
    public abstract int computeSize();
}
