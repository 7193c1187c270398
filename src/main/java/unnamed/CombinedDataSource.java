package unnamed;

/**
 * Joins MappedProvider and ImmutableValue and adds no members.
 */
public interface CombinedDataSource extends MappedProvider, ImmutableValue {
}
