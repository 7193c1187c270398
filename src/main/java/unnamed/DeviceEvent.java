package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

/**
 * Device event
 *
 */
public class DeviceEvent implements Message2 {

    public final BluetoothDevice device;
    public final String[] uuids;
    /**
     * Arrays are stored as passed. Callers that keep a reference see later changes.
     */
    public final byte[] data;
    public final boolean secure;

    /**
     * Constructor
     * @param device that this message originated from
     * @param uuids specific uuids this event applies to
     * @param data specific data received from device
     */
    public DeviceEvent(BluetoothDevice device, String[] uuids, byte[] data) {
        // Events built without the flag count as not secure.
        this(device, uuids, data, false);
    }

    /**
     * Constructor
     * @param device that this message originated from
     * @param uuids specific uuids this event applies to
     * @param data specific data received from device
     * @param secure whether event was received over a secure connection or not
     */
    public DeviceEvent(BluetoothDevice device, String[] uuids, byte[] data, boolean secure) {
        this.device = device;
        this.uuids = uuids;
        this.data = data;
        this.secure = secure;
    }

    @Override
    public boolean isSameAs(Message2 msg) {
        // Requires the exact same class, so a subclass instance never matches.
        if (msg.getClass() != getClass()) {
            return false;
        }

        if (!msg.getDevice().equals(device)) {
            return false;
        }

        // Arrays.equals treats two nulls as equal and compares in order.
        if (!Arrays.equals(msg.getUuids(), getUuids())) {
            return false;
        }

        // The cast holds because of the class check above. The secure flag is not part of the
        // comparison.
        if (!Arrays.equals(((DeviceEvent)msg).getData(), data)) {
            return false;
        }

        return true;
    }

    @Override
    public DeviceEvent clone() {
        // Only uuids gets a fresh copy; the data array is shared with the original.
        return new DeviceEvent(device, uuids == null ? null : Arrays.copyOf(uuids, uuids.length), data, secure);
    }

    @Override
    public String toString() {
        return  "DEVICE = " + device + "\n"+
                "WHAT = " + Arrays.toString(uuids) +
                (AppUtils.isDetailedLogs() && getData() != null ? "\ndata = " + TagCodec.describe(getData(), 0, 100) : "");
    }


    @Override
    public BluetoothDevice getDevice() {
        return device;
    }

    public byte[] getData() {
        return data;
    }



    @Override
    public String[] getUuids() {
        return uuids;
    }

    public boolean isSecure() {
        return secure;
    }

}
