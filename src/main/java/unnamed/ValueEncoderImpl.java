/*
 * Writes exactly one value per field through a ProtobufWriter: reset selects the field and the
 * defaults flag, then a single addString or addBoolean writes it, and a second add before the next
 * reset throws EncodingException.
 */
package unnamed;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

public class ValueEncoderImpl implements ValueEncoder {
    public final ProtobufWriter writer;
    public boolean valueEncoded = false;
    /**
     * Null until the first reset.
     */
    public FieldInfo currentField;
    public boolean includeDefaults = false;

    public ValueEncoderImpl(ProtobufWriter writer) {
        this.writer = writer;
    }

    // throws EncodingException if a value has already been added.
    public final void ensureNotEncoded() {
        if (valueEncoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        // The flag is set before the write, so a write that throws IOException still counts as the
        // one value until reset.
        valueEncoded = true;
    }

    @Override
    public ValueEncoder addString(String value) throws IOException {
        ensureNotEncoded();
        writer.encodeString(currentField, value, includeDefaults);
        return this;
    }

    @Override
    public ValueEncoder addBoolean(boolean value) throws IOException {
        ensureNotEncoded();
        writer.encodeBoolean(currentField, value, includeDefaults);
        return this;
    }

    public void reset(FieldInfo field, boolean includeDefaults) {
        this.valueEncoded = false;
        this.currentField = field;
        this.includeDefaults = includeDefaults;
    }
}
