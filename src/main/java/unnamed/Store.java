package unnamed;

/**
 * DAO of the raw_data table, whose lookups take both an id and a string key; RawDataDao implements it.
 */
public abstract class Store {
    public abstract RawDataEntity find(long id, String key);

    public abstract void reset();

    public abstract void setKey(String key);

    public abstract void save(Object item);
}
