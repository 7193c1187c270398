package unnamed;

/**
 * A DataPacket that is also a Closeable2; it adds no members of its own.
 */
public interface CloseableDataPacket extends DataPacket, Closeable2 {
}
