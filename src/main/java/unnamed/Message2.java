package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * A message to or from a Bluetooth device. Implementations compare with isSameAs or matches (each
 * names the other as its default, so one of the two must be written).
 */
public interface Message2 {

    BluetoothDevice getDevice();

    default boolean isSameAs(Message2 other) {
        return matches(other);
    }

    default boolean matches(Message2 other) {
        return isSameAs(other);
    }

    /** The service and characteristic path of a GATT message (access, service, characteristic). */
    default String[] getUuids() {
        return null;
    }

    default DeviceMessage.MessageType getMessageType() {
        return null;
    }

    /** The key under which UniqueRegistry keeps the message. */
    default Object getKey() {
        return getDevice() == null ? null : getDevice().getAddress() + getMessageType();
    }

}
