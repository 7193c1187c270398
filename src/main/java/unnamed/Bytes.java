package unnamed;

/**
 * Big-endian unsigned 16-bit reads and writes in byte arrays.
 */
public final class Bytes {
    private Bytes() {
    }

    public static int readUnsignedShort(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    public static int readU16(byte[] data, int offset) {
        return readUnsignedShort(data, offset);
    }

    public static int readU16bit(byte[] data, int offset) {
        return readUnsignedShort(data, offset);
    }

    public static void writeUnsignedShort(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >>> 8);
        data[offset + 1] = (byte) value;
    }
}
