/*
 * An ItemIterable that can also return a further ItemIterable for an index i.
 */
package unnamed;

public interface ProviderList extends ItemIterable {
    ItemIterable getProvider(int i);
}
