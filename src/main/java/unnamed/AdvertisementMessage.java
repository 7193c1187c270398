package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

/**
 * One advertisement heard from a medallion or a tag: the device, the spec that it matched (its
 * kind and service), what it announces and the advertised bytes.
 */
public class AdvertisementMessage implements Message2 {

    public enum MessageType {
        /** A medallion that is on and near. */
        MEDALLION,
        /** A tag that announces a shot (ShotMessage parses the data). */
        TAG_SHOT
    }

    private final BluetoothDevice device;
    private final DeviceWithCustomService spec;
    private final MessageType type;
    private final byte[] data;

    public AdvertisementMessage(BluetoothDevice device, DeviceWithCustomService spec, MessageType type, byte[] data) {
        this.device = device;
        this.spec = spec;
        this.type = type;
        this.data = data == null ? new byte[0] : data;
    }

    @Override
    public BluetoothDevice getDevice() {
        return device;
    }

    /** The spec that the advertisement matched. */
    public DeviceWithCustomService getTag() {
        return spec;
    }

    public DeviceWithCustomService getDeviceWithService() {
        return spec;
    }

    public MessageType getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public boolean isSameAs(Message2 other) {
        if (!(other instanceof AdvertisementMessage)) {
            return false;
        }
        AdvertisementMessage that = (AdvertisementMessage) other;
        return type == that.type && device.equals(that.device) && Arrays.equals(data, that.data);
    }

    @Override
    public String toString() {
        return "Advertisement " + type + " device = " + device + " data = " + TagCodec.toHex(data, 0, 40);
    }
}
