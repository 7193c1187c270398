package unnamed;

/**
 * Binds arguments to a compiled SQL statement by index.
 */
public interface StatementBinder {
    void bindBlob(int index, byte[] value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindString(int index, String value);

    void bindNull(int index);

    void close();
}
