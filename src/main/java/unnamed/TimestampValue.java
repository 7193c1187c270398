/*
 * getData picks the smallest of three msgpack timestamp layouts from the Instant's seconds and
 * nanoseconds, while c writes through MessagePacker.packTimestamp rather than through the cached
 * bytes. equals accepts another po4 only when its n() holds. It then compares instants when v() is
 * a yd4, and compares type and raw extension bytes otherwise. hashCode uses only the instant.
 */
package unnamed;

import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;

import org.msgpack.core.MessagePacker;
import org.msgpack.core.buffer.MessageBuffer;

/**
 * Msgpack timestamp extension value of type -1 wrapping an Instant. The encoded bytes are cached
 * in data on the first getData call.
 */
public class TimestampValue extends p0 implements yo1, kp1 {

    public final Instant instant;
    /**
     * Null until getData runs; it is filled once and returned as the same array afterwards.
     */
    public byte[] data;

    public TimestampValue(Instant instant) {
        this.instant = instant;
    }

    @Override
    public Instant o() {
        return instant;
    }

    @Override
    public byte getType() {
        return -1; // timestamp ext type
    }

    @Override
    public byte[] getData() {
        if (data == null) {
            final long sec = N();
            final int nsec = O();
            // Seconds that fit in 34 bits leave room for nanoseconds in the upper 30 bits of one
            // long. Negative seconds have high bits set and always take the 12-byte form. Example:
            // sec = 1, nsec = 0 gives data64 = 1.
            if (sec >>> 34 == 0) {
                long data64 = (((long) nsec << 34) | sec);
                // Any nonzero nsec lands in bit 34 or higher and forces 8 bytes. So 4 bytes are
                // used only with zero nanoseconds and seconds below 2^32, as in the sec = 1
                // example.
                if ((data64 & 0xffffffff00000000L) == 0L) {
                    // timestamp 32
                    byte[] tmp = new byte[4];
                    MessageBuffer m = MessageBuffer.wrap(tmp);
                    m.putInt(0, (int) data64);
                    data = tmp;
                } else {
                    // timestamp 64
                    byte[] tmp = new byte[8];
                    MessageBuffer m = MessageBuffer.wrap(tmp);
                    m.putLong(0, data64);
                    data = tmp;
                }
            } else {
                // timestamp 96
                byte[] tmp = new byte[12];
                MessageBuffer m = MessageBuffer.wrap(tmp);
                // Nanoseconds go first as a 4-byte int, then seconds as an 8-byte long at offset
                // 4.
                m.putInt(0, nsec);
                m.putLong(4, sec);
                data = tmp;
            }
        }
        return data;
    }

    public long N() {
        return instant.getEpochSecond();
    }

    public int O() {
        return instant.getNano();
    }

    @Override
    public to4 h() {
        return to4.EXTENSION;
    }

    @Override
    public String toString() {
        return o().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof po4)) {
            return false;
        }
        po4 other = (po4) o;
        if(!other.n()) return false;
        a71 otherD = other.v();
        if (otherD instanceof yd4) {
            return instant.equals(((yd4) otherD).o());
        }
        // Byte comparison lets an extension of type -1 with the same encoding equal this value
        // even when it is not a yd4.
        return -1 == otherD.getType() && Arrays.equals(getData(), otherD.getData());
    }

    @Override
    public int hashCode() {
        return instant.hashCode();
    }

    @Override
    public void c(MessagePacker packer) throws IOException {
        packer.packTimestamp(instant);
    }

    @Override
    public yo1 v() {
        return this;
    }

    @Override
    public String d() {
        return "\"" + o().toString() + "\"";
    }
}
