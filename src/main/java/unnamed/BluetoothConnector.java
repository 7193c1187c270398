package unnamed;

import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

/** Opens the Bluetooth links to medallions and tags (BluetoothController hands each call to the LE manager). */
public interface BluetoothConnector {

    /** A command link to the device. */
    BluetoothCommandSocket connect(BluetoothPeer device) throws BluetoothNotSupportException;

    /** Listens to the advertisements of the devices that the specs describe. */
    MedallionClient createSession(DeviceWithCustomService... devices) throws BluetoothNotSupportException;

    /** The notifications link that a medallion opens (shots, GPS, tag stats). */
    BluetoothServer listen(BluetoothPeer device) throws BluetoothNotSupportException;

    BluetoothDiscoverer getAdapter() throws BluetoothNotSupportException;

    /** A file transfer link to the device. */
    BluetoothFileTransfer discover(BluetoothPeer device) throws BluetoothNotSupportException;
}
