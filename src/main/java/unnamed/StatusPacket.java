/*
 * Parses a raw status packet into an id, a timestamp, a battery level and a firmware string. Bytes
 * 0–3 hold the id, 4–7 the seconds, 8 the battery level, and the rest the firmware text.
 */
package unnamed;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;

public class StatusPacket {
    public final byte batteryLevel;
    public final String firmwareVersion;
    public final long id;
    public final Date timestamp;

    public StatusPacket(byte[] data) throws BluetoothInvalidDataException {
        if (data == null) {
            throw new BluetoothInvalidDataException("raw byte data should not be null");
        } else if (data.length == 0) {
            throw new BluetoothInvalidDataException("raw byte data should not be empty");
        } else if (data.length < 9) {
            throw new BluetoothInvalidDataException("raw byte data should be at least nine bytes long");
        } else {
            this.id = TagCodec.readInt32(0, data);
            // The 32-bit seconds value is converted to milliseconds for Date; a negative value
            // gives a date before 1970.
            this.timestamp = new Date(TimeUnit.MILLISECONDS.convert((long) TagCodec.readInt32(4, data), TimeUnit.SECONDS));
            this.batteryLevel = data[8];
            // Decodes with the platform default charset and trims spaces; a packet of exactly nine
            // bytes gives an empty string.
            this.firmwareVersion = new String(data, 9, data.length - 9).trim();
        }
    }

    @Override
    public String toString() {
        return "ID = " + this.id + "  battery Level = " + ((int) this.batteryLevel) + " FWver = " + this.firmwareVersion + " timestamp = " + this.timestamp;
    }
}
