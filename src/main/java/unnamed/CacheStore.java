/*
 * Holds a MapController and an empty HashMap of entries; clear empties only the map and leaves the
 * source as it is.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class CacheStore {
    public final MapController source;
    public final Map entries;

    public CacheStore(MapController source) {
        this.source = source;
        entries = new HashMap<>();
    }

    public void clear() {
        entries.clear();
    }
}
