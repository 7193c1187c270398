package unnamed;

import java.io.IOException;

import org.msgpack.core.MessagePacker;
import org.msgpack.value.ValueType;

/**
 * A MessagePack value: its type, its conversions and how it is written.
 */
public interface Bindable {
    ValueType getValueType();

    ValueType getType();

    boolean isNil();

    boolean isIntegerValue();

    boolean isMapValue();

    boolean isRawValue();

    PendingStateSource asIntegerValue();

    MappedProvider asMapValue();

    String toJson();

    void writeTo(MessagePacker packer) throws IOException;
}
