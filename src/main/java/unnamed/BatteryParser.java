package unnamed;

/** The GATT Battery Level value: one byte, 0 to 100 percent; an empty value reads as 0. */
public class BatteryParser {

    private final byte level;

    public BatteryParser(byte[] data) {
        this.level = data == null || data.length == 0 ? 0 : data[0];
    }

    public byte getLevel() {
        return level;
    }

    public byte getBatteryLevel() {
        return level;
    }

    public byte parse() {
        return level;
    }
}
