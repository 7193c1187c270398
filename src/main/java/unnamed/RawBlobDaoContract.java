package unnamed;

/**
 * DAO of the raw_blob table (rows are RawBlob: bytes stored under a type id and a type key).
 */
public abstract class RawBlobDaoContract {

    public abstract void insert(RawBlob blob);

    /**
     * The first blob whose type id and type match (LIKE), or null.
     */
    public abstract RawBlob query(long typeId, String type);

    public abstract void deleteAll();
}
