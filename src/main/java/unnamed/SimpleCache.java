/*
 * Pairs a MapController with its own HashMap of entries. clear empties only that map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class SimpleCache{
    public final Map entries;
    public final MapController store;

    public SimpleCache(final MapController mapHandler) {
        this.store = mapHandler;
        entries =  new HashMap();
    }

    public void clear(){
        entries.clear();
    }
}
