package unnamed;

/**
 * accepts messages
 */
public interface ShotSink extends BluetoothDiscovery{
    /**
     * hands over a message
     * @param msg
     */
    void deliver(Message2 msg);
}
