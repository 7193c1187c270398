/*
 * Wraps an arbitrary-size integer as an immutable MessagePack integer value. It reports the
 * INTEGER value type, gives its decimal string as text and serializes itself through
 * packBigInteger. Equality is numeric against any Bindable that reports an integer. The hash is
 * tiered by magnitude, so values in int range hash to themselves.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;

import org.msgpack.core.MessagePacker;
import org.msgpack.value.ValueType;

public class IntegerValue extends MessageValue implements Value {

    /**
     * Primitive range bounds as BigInteger, for range checks such as those in hashCode and
     * isInLongRange.
     */
    public static final BigInteger MIN_BYTE = BigInteger.valueOf(Byte.MIN_VALUE);
    public static final BigInteger MAX_BYTE = BigInteger.valueOf(Byte.MAX_VALUE);
    public static final BigInteger MIN_SHORT = BigInteger.valueOf(Short.MIN_VALUE);
    public static final BigInteger MAX_SHORT = BigInteger.valueOf(Short.MAX_VALUE);
    public static final BigInteger MIN_INT = BigInteger.valueOf(Integer.MIN_VALUE);
    public static final BigInteger MAX_INT = BigInteger.valueOf(Integer.MAX_VALUE);
    public static final BigInteger MIN_LONG = BigInteger.valueOf(Long.MIN_VALUE);
    public static final BigInteger MAX_LONG = BigInteger.valueOf(Long.MAX_VALUE);

    public final BigInteger value;

    public IntegerValue(BigInteger value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any Bindable that reports isIntegerValue counts, whatever its class. Values compare
        // numerically through toBigInteger, so equal numbers held by different classes are equal
        // here.
        if (!(o instanceof Bindable)) {
            return false;
        }
        Bindable ov = (Bindable) o;
        if (!ov.isIntegerValue()) {
            return false;
        }
        PendingStateSource iv = ov.asIntegerValue();
        return value.equals(iv.toBigInteger());
    }

    @Override
    public int hashCode() {
        long v;
        // Values in int range hash to themselves. Values in long range fold the high 32 bits into
        // the low ones, and only larger values fall back to BigInteger.hashCode. Example: 2^32
        // gives v ^ (v >>> 32) = 0x100000001, truncated to 1.
        if (MIN_INT.compareTo(value) <= 0 && value.compareTo(MAX_INT) <= 0) {
            v = value.longValue();
        } else if (MIN_LONG.compareTo(value) <= 0 && value.compareTo(MAX_LONG) <= 0) {
            v = value.longValue();
            v = (v >>> 32) ^ v;
        } else {
            return value.hashCode();
        }
        return (int) v;
    }

    @Override
    public Value asIntegerValue() {
        return this;
    }

    @Override
    public String toText() {
        return value.toString();
    }

    @Override
    public ValueType getValueType() {
        return ValueType.INTEGER;
    }

    @Override
    public BigInteger toBigInteger() {
        return value;
    }

    @Override
    public boolean isInLongRange() {
        return value.compareTo(MIN_LONG) >= 0 && value.compareTo(MAX_LONG) <= 0;
    }

    @Override
    public long toLong() {
        // Outside long range, longValue keeps only the low 64 bits, so check isInLongRange first
        // to avoid a silently different number.
        return value.longValue();
    }

    @Override
    public void writeTo(MessagePacker pk)
            throws IOException {
        pk.packBigInteger(value);
    }

    @Override
    public String toString() {
        return toText();
    }
}
