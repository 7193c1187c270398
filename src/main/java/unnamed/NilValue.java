/*
 * MessagePack nil value that packs as nil, reports ValueType.NIL and prints as "null", with one
 * shared instance from getInstance.
 */
package unnamed;

import java.io.IOException;

import org.msgpack.core.MessagePacker;
import org.msgpack.value.ValueType;

public class NilValue extends MessageValue implements Value
{
    /**
     * Equal to any Bindable whose isNil is true, not only NilValue; the constant hashCode of 0
     * makes every NilValue hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Bindable) {
            return ((Bindable) o).isNil();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return describe();
    }

    public static Value instance = new NilValue();

    public static Value getInstance() {
        return instance;
    }

    @Override
    public void packTo(MessagePacker packer) throws IOException {
        packer.packNil();
    }

    @Override
    public String describe() {
        return "null";
    }

    @Override
    public ValueType getValueType() {
        return ValueType.NIL;
    }
}
