/*
 * Turns any object into bytes through one shared ObjectEncoder built with EncoderConfig.CONFIG.
 */
package unnamed;

public abstract class ByteEncoder {
    public static final ObjectEncoder encoder = ObjectEncoder.builder().configureWith(EncoderConfig.CONFIG).build();

    public static byte[] serialize(Object obj) {
        return encoder.encode(obj);
    }
}
