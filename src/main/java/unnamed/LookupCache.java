/*
 * Holds a MapController and an initially empty HashMap that clearCache empties; nothing here reads
 * the provider.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class LookupCache {

    public final MapController provider;
    public final Map cache;

    public LookupCache(MapController provider) {
        this.provider = provider;
        this.cache = new HashMap<>();
    }

    public void clearCache() {
        this.cache.clear();
    }
}
