package unnamed;

import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;

/**
 * A medallion's advertisement. The medallions' framing: bytes 0-3 the medallion id, which is its
 * serial number (little-endian); 0 for a medallion that has none yet.
 */
public class AdvertisementParser {

    private final long id;

    public AdvertisementParser(byte[] data) throws BluetoothInvalidDataException {
        if (data == null || data.length < 4) {
            throw new BluetoothInvalidDataException("medallion advertisement should hold at least 4 bytes");
        }
        this.id = TagCodec.readUInt32(0, data);
    }

    public long getId() {
        return id;
    }

    public long getMedallionId() {
        return id;
    }

    public long getSerialNumber() {
        return id;
    }

    @Override
    public String toString() {
        return "medallion id = " + id;
    }
}
