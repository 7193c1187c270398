package unnamed;

/**
 * A DataPacket that is also an ImmutableValue; it adds no members of its own.
 */
public interface CloseableDataPacket extends DataPacket, ImmutableValue {
}
