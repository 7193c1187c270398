/*
 * A Message2 carrying a typed byte payload, optionally tied to a BluetoothDevice; the two-argument
 * constructor leaves the device null. matches compares two packets by exact class, device, type
 * and payload contents, and toString adds the payload bytes only when detailed logging is on.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

public class BluetoothDataPacket implements Message2 {

    public enum MessageType {
        BATTERY_LEVEL,
        TAG_STATS,
        GPS_LOCATION_AND_SPEED,
        MEDALLION_SHOT,
        MEDALLION_LOGS;

        /**
         * Builds a new array on each call, in declaration order, so a caller can change it without
         * affecting other callers.
         */
        public static MessageType[] allTypes() {
            return new MessageType[]{
                    BATTERY_LEVEL,
                    TAG_STATS,
                    GPS_LOCATION_AND_SPEED,
                    MEDALLION_SHOT,
                    MEDALLION_LOGS};
        }

    }

    public final BluetoothDevice device;
    public final MessageType type;
    /**
     * Stored by reference, not copied, so later writes to the caller's array show up in this
     * packet and in matches.
     */
    public final byte[] data;

    public BluetoothDataPacket(final BluetoothDevice device, final MessageType type, final byte[] data) {
        this.device = device;
        this.type = type;
        this.data = data;
    }

    public BluetoothDataPacket(final MessageType type, final byte[] data) {
        this.device = null;
        this.type = type;
        this.data = data;
    }

    @Override
    public boolean matches(Message2 message) {
        // Compares exact classes, so a subclass instance never matches a plain packet, even with
        // equal fields.
        if (message.getClass() != this.getClass()) {
            return false;
        }
        // A null device on the other message matches only a null device here; otherwise equals
        // decides.
        if (message.getDevice() == null ? this.device != null : !message.getDevice().equals(this.device)) {
            return false;
        }
        if (!((BluetoothDataPacket) message).getType().equals(this.getType())) {
            return false;
        }

        BluetoothDataPacket msg = (BluetoothDataPacket) message;
        // Byte arrays are compared by contents.
        if (!Arrays.equals(msg.getData(), this.data)) {
            return false;
        }
        return true;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public BluetoothDevice getDevice() {
        return device;
    }

    public MessageType getType() {
        return type;
    }

    @Override
    public String toString() {

        // With detailed logs on, the payload goes through TagCodec.bytesToString with offset 0 and
        // the value 100.
        return "DEVICE = " + this.device + "\nWHAT = " + this.type.name() +
                (AppUtils.isDetailedLogs()? "\ndata = " + TagCodec.bytesToString(this.getData(),0,100): "");
    }

}
