package unnamed;

/**
 * Creates an IndexedStore for a view type.
 */
public interface StoreFactory {
    IndexedStore createStore(int viewType);
}
