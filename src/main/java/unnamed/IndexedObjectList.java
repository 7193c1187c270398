/*
 * Base list whose remove(int) and size() delegate to the abstract removeAt and elementCount that
 * subclasses implement.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;

public abstract class IndexedObjectList extends AbstractList implements List, IndexedSource {
    public abstract Object removeAt(int position);

    public abstract int elementCount();

    @Override
    public final Object remove(int index) {
        return this.removeAt(index);
    }

    @Override
    public final int size() {
        return this.elementCount();
    }
}
