package unnamed;

/**
 * Joins MappedProvider and Closeable2 and adds no members.
 */
public interface CombinedDataSource extends MappedProvider, Closeable2 {
}
