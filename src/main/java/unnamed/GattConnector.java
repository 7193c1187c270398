package unnamed;

/** A GATT link that can be dropped (GattConnection). */
public interface GattConnector {

    void close();

    default void disconnect() {
        close();
    }
}
