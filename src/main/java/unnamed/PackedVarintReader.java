/*
 * Decodes a length-prefixed byte array from a ValueReader, wraps it in a ByteArrayInput and
 * dispatches that to the shared Scheduler, returning null. When usePacked is set, each full group
 * of four bytes is read as a zigzag varint and stored as a little-endian int, and the remaining
 * bytes are read raw; otherwise all bytes are read directly.
 */
package unnamed;

public class PackedVarintReader extends AbstractAdapter {
    public static boolean usePacked = true;

    @Override
    public void writeUnsupported(ValueWriter writer, Object value, InstantiatorConfig instantiator, InstantiatorConfig.Session config, int objectSpan) {
        NullGuard.requireNull(value);
        throw null;
    }

    @Override
    public Object decodeBytes(Class className, ValueReader objectCodec, InstantiatorConfig instantiator, InstantiatorConfig.Session config, int objectSpan) {
        int byteCount = objectCodec.readLength();
        byte[] byteStream = new byte[byteCount];
        if (usePacked) {
            int byteStreamIndex = 0;
            // each group of four bytes arrives as one varint-encoded int
            for (int i = 0, intBitValue = byteCount / 4; i < intBitValue; i++) {
                int shift = 0;
                int bits = 0;
                int value;
                while (true) {
                    value = objectCodec.readByte();
                    if ((value & 128) == 0) {
                        break;
                    }
                    bits |= (value & 127) << shift;
                    shift += 7;
                }
                // The last byte has its high bit clear and sits above the gathered bits, e.g. 0x83
                // 0x01 gives 1<<7 | 3 = 131.
                int n = value << shift | bits;
                // Zigzag decoding turns odd values negative and even values positive, so 131
                // becomes -66 and 2 becomes 1.
                n = (n & 0x80000000) ^ ((((n << 31) >> 31) ^ n) >> 1);

                byteStream[byteStreamIndex++] = (byte) ((n >>> 0) & 0xFF);
                byteStream[byteStreamIndex++] = (byte) ((n >>> 8) & 0xFF);
                byteStream[byteStreamIndex++] = (byte) ((n >>> 16) & 0xFF);
                byteStream[byteStreamIndex++] = (byte) ((n >>> 24) & 0xFF);
            }
            // byteCount & 3 is the remainder after dividing by four, e.g. 10 bytes give two
            // varints and two raw bytes.
            for (int i = 0, tailCount = byteCount & 3; i < tailCount; i++) {
                byteStream[byteStreamIndex++] = objectCodec.readByte();
            }
        } else {
            objectCodec.read(byteStream);
        }
        ByteArrayInput dataInputStream = new ByteArrayInput(byteStream);
        Scheduler.instance().dispatch(dataInputStream, 0L);
        return null;
    }
}
