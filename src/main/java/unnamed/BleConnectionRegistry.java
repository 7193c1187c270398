package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Map;

import org.melriria.game.MelriRiaApplication;

/** One shared GATT link per device, for the screens that talk to a device directly. */
public final class BleConnectionRegistry {

    private static final BleConnectionRegistry instance = new BleConnectionRegistry();
    private final Map<String, GattConnection> connections = new HashMap<>();

    public static BleConnectionRegistry getInstance() {
        return instance;
    }

    /** The device's link; a new one when there is none or the last one closed. */
    public synchronized BleConnection getConnection(BluetoothDevice device) {
        GattConnection connection = connections.get(device.getAddress());
        if (connection == null || connection.state == ConnectionState.NOT_ACTIVE && connection.observer == null) {
            connection = new GattConnection(MelriRiaApplication.getInstance(), device, BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
            connections.put(device.getAddress(), connection);
        }
        return connection;
    }

    /** Drops the device's links, so that their owners connect afresh. */
    public synchronized void forceClose(BluetoothDevice device) {
        GattConnection connection = connections.remove(device.getAddress());
        if (connection != null) {
            connection.forceClose();
        }
        BleManager.forceCloseAll(device);
    }
}
