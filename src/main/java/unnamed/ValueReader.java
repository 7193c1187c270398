package unnamed;

/**
 * The stream that a TypeAdapter writes values to.
 */
public interface ValueReader {
    void writeInt(int value);

    void writeLong(long value);

    void writeShort(int value);

    /**
     * Writes an object; config is the one used for the previous object of the same class (or
     * null), and the one used now is returned.
     */
    InstantiatorConfig writeValue(Object value, InstantiatorConfig config, Class[] possibleClasses);
}
