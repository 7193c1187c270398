/*
 * Name table for nested scopes: define stores an entry at this level only, while lookup searches
 * this map and then each parent in turn, so an inner definition shadows an outer one with the same
 * name.
 */
package unnamed;

import java.util.HashMap;

public final class ScopedMap extends HashMap {

    private ScopedMap parent = null;

    public ScopedMap() {
        this(null);
    }

    public ScopeEntry lookup(String name) {
        ScopeEntry entry = (ScopeEntry) get(name);
        if (entry == null && parent != null) {
            entry = parent.lookup(name);
        }
        return entry;
    }

    public ScopedMap(ScopedMap parent) {
        this.parent = parent;
    }

    public void define(String name, ScopeEntry entry) {
        put(name, entry);
    }
}
