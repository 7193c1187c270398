package unnamed;

/**
 * An abstract DataSource whose lookups take both an id and a string key.
 */
public abstract class Store implements DataSource {
    public abstract RawDataEntity find(long id, String key);

    public abstract void reset();

    public abstract void setKey(String key);
}
