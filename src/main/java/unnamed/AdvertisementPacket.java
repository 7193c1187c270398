/*
 * Reads a raw BLE advertising record as a chain of AD structures. Each starts with a length byte
 * that counts the type byte plus the value. fields collects the values of one type, and the public
 * getters build service UUIDs, service data and manufacturer data from those values.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * One BLE scan result (BleScanner): the device and its raw advertising record, read as AD
 * structures (length, type, value).
 */
public class AdvertisementPacket {

    /**
     * Standard Bluetooth AD type codes.
     */
    private static final int AD_SERVICE_128_INCOMPLETE = 0x06;
    private static final int AD_SERVICE_128_COMPLETE = 0x07;
    private static final int AD_SERVICE_DATA_128 = 0x21;
    private static final int AD_MANUFACTURER_DATA = 0xFF;

    public final BluetoothDevice device;
    public final boolean complete;
    public final byte[] record;

    public AdvertisementPacket(BluetoothDevice device, boolean complete, byte[] record) {
        this.device = device;
        this.complete = complete;
        // An empty record makes every getter return an empty list or null.
        this.record = record == null ? new byte[0] : record;
    }

    /**
     * Example: bytes 03 FF 4C 00 form one structure of length 3, type 0xFF and value {4C, 00}, and
     * the next one starts at 4; a zero length (padding) or a structure running past the end stops
     * the scan.
     */
    private List<byte[]> fields(int type) {
        List<byte[]> result = new ArrayList<>();
        int i = 0;
        while (i < record.length) {
            int length = record[i] & 0xFF;
            if (length == 0 || i + length >= record.length) {
                break;
            }
            if ((record[i + 1] & 0xFF) == type) {
                result.add(Arrays.copyOfRange(record, i + 2, Math.min(record.length, i + 1 + length)));
            }
            i += length + 1;
        }
        return result;
    }

    /**
     * 128-bit UUIDs are advertised little-endian, so the first 8 bytes are the low half; 16 bytes
     * must exist from offset, or wrap throws.
     */
    private static UUID uuid128(byte[] value, int offset) {
        ByteBuffer buffer = ByteBuffer.wrap(value, offset, 16).order(ByteOrder.LITTLE_ENDIAN);
        long low = buffer.getLong();
        long high = buffer.getLong();
        return new UUID(high, low);
    }

    /** The 128-bit service UUIDs that the device advertises. */
    public List<UUID> getServiceUuids() {
        List<UUID> result = new ArrayList<>();
        // Complete lists come before incomplete ones; one field can hold several UUIDs, e.g. a
        // 36-byte value gives two and its last 4 bytes are ignored.
        for (int type : new int[]{AD_SERVICE_128_COMPLETE, AD_SERVICE_128_INCOMPLETE}) {
            for (byte[] value : fields(type)) {
                for (int o = 0; o + 16 <= value.length; o += 16) {
                    result.add(uuid128(value, o));
                }
            }
        }
        return result;
    }

    /** The data advertised for a 128-bit service; null when none. */
    public byte[] getServiceData(UUID service) {
        for (byte[] value : fields(AD_SERVICE_DATA_128)) {
            // The value starts with the 16-byte service UUID, and the first structure whose UUID
            // matches is used.
            if (value.length >= 16 && uuid128(value, 0).equals(service)) {
                return Arrays.copyOfRange(value, 16, value.length);
            }
        }
        return null;
    }

    /** The manufacturer data without its 2-byte company id; null when none. */
    public byte[] getManufacturerData() {
        List<byte[]> values = fields(AD_MANUFACTURER_DATA);
        // Only the first manufacturer structure is read.
        if (values.isEmpty() || values.get(0).length < 2) {
            return null;
        }
        return Arrays.copyOfRange(values.get(0), 2, values.get(0).length);
    }

    public ParcelUuid[] getParcelUuids() {
        List<UUID> uuids = getServiceUuids();
        ParcelUuid[] result = new ParcelUuid[uuids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new ParcelUuid(uuids.get(i));
        }
        return result;
    }
}
