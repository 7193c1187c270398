package unnamed;

/** The state of a Bluetooth socket or connection (GattConnection, FileTransferSocket, BluetoothCommandSocket). */
public enum ConnectionState {
    NOT_ACTIVE,
    ACTIVATING,
    ACTIVE,
    DEACTIVATING;

    /** The signed-in user's id, as some callers read it here. */
    public static long getUserId() {
        return UserSession.getUserId();
    }
}
