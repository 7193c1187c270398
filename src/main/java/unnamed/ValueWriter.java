package unnamed;

/**
 * The stream that a TypeAdapter reads values from.
 */
public interface ValueWriter {
    int readInt();

    long readLong();

    short readShort();

    /** Reads the next object, of one of the possible classes when given. */
    Object readValue(Class[] possibleClasses);

    /** Registers an object read at the stream position, so later references resolve to it. */
    void registerObject(Object object, int streamPosition, InstantiatorConfig config, InstantiatorConfig.Session session);
}
