package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

/** A command to a medallion or tag, or its answer; MedallionCommandCodec maps it onto GATT characteristics. */
public class BluetoothMessage implements Message2 {

    public enum WriteCommandType {
        READ_DEVICE_NAME,
        READ_DEVICE_BATTERY_LEVEL,
        READ_DEVICE_MANUFACTURER,
        READ_DEVICE_MN,
        READ_DEVICE_SN,
        READ_DEVICE_HW_REV,
        READ_DEVICE_FW_REV,
        READ_DEVICE_SW_REV,
        READ_MEDALLION_CHUNK_SIZE,
        WRITE_MEDALLION_CHUNK_SIZE,
        READ_MEDALLION_REMY_SHOT,
        READ_MEDALLION_REMY_FAULT,
        READ_MEDALLION_REMY_BUSY_STATUS,
        WRITE_MEDALLION_REMY_SHOT_CONFIRMATION,
        WRITE_MEDALLION_REMY_SHUTDOWN_AFTER_DISCONNECT,
        WRITE_MEDALLION_REMY_FACTORY_RESET,
        READ_MEDALLION_PRO_TAGS_STAT,
        READ_MEDALLION_PRO_TAGS_FW_VERSION,
        WRITE_MEDALLION_PRO_PAIR_TAG,
        WRITE_MEDALLION_PRO_PAIRED_TAGS_CLEAR,
        WRITE_MEDALLION_HAPTIC_FEEDBACK_ON,
        WRITE_MEDALLION_HAPTIC_FEEDBACK_OFF,
        WRITE_TAG_PRO_CLUB_SUBTYPE,
        WRITE_TAG_PRO_CURRENT_TIME
    }

    private final BluetoothDevice device;
    private final WriteCommandType command;
    private final byte[] data;

    public BluetoothMessage(WriteCommandType command) {
        this(null, command, new byte[0]);
    }

    public BluetoothMessage(WriteCommandType command, byte[] data) {
        this(null, command, data);
    }

    public BluetoothMessage(BluetoothDevice device, WriteCommandType command, byte[] data) {
        this.device = device;
        this.command = command;
        this.data = data == null ? new byte[0] : data;
    }

    @Override
    public BluetoothDevice getDevice() {
        return device;
    }

    public WriteCommandType getCommand() {
        return command;
    }

    public WriteCommandType getCommandType() {
        return command;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getPayload() {
        return data;
    }

    @Override
    public boolean isSameAs(Message2 other) {
        if (!(other instanceof BluetoothMessage)) {
            return false;
        }
        BluetoothMessage that = (BluetoothMessage) other;
        return that.command == command && (device == null ? that.device == null : device.equals(that.device))
                && Arrays.equals(that.data, data);
    }

    @Override
    public BluetoothMessage clone() {
        return new BluetoothMessage(device, command, data.clone());
    }

    @Override
    public String toString() {
        return "BluetoothMessage " + command + " device = " + device + " data = " + TagCodec.formatBytes(data, 0, 100);
    }
}
