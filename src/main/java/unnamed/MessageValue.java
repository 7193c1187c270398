package unnamed;

import org.msgpack.core.MessageTypeCastException;
import org.msgpack.value.ValueType;

/**
 * Base of the MessagePack values: the type tests follow the value type, and a conversion to
 * another type than the value's own fails with MessageTypeCastException.
 */
public abstract class MessageValue implements Bindable {
    @Override
    public ValueType getValueType() {
        return getType();
    }

    @Override
    public ValueType getType() {
        return getValueType();
    }

    @Override
    public boolean isNil() {
        return getValueType().isNilType();
    }

    @Override
    public boolean isIntegerValue() {
        return getValueType().isIntegerType();
    }

    @Override
    public boolean isMapValue() {
        return getValueType().isMapType();
    }

    @Override
    public boolean isRawValue() {
        return getValueType().isRawType();
    }

    @Override
    public PendingStateSource asIntegerValue() {
        throw new MessageTypeCastException();
    }

    @Override
    public MappedProvider asMapValue() {
        throw new MessageTypeCastException();
    }
}
