package unnamed;

import java.io.IOException;
import java.math.BigInteger;

import org.msgpack.core.MessagePacker;
import org.msgpack.core.MessageTypeCastException;

/**
 * A scalar MessagePack value. Each value writes itself either through packTo or writeTo, and
 * describes itself either through describe or toText; the other one of each pair follows it.
 */
public interface Value extends Bindable, PendingStateSource {
    default void packTo(MessagePacker packer) throws IOException {
        writeTo(packer);
    }

    @Override
    default void writeTo(MessagePacker packer) throws IOException {
        packTo(packer);
    }

    default String describe() {
        return toText();
    }

    default String toText() {
        return describe();
    }

    @Override
    default String toJson() {
        return describe();
    }

    @Override
    default BigInteger toBigInteger() {
        throw new MessageTypeCastException();
    }

    default boolean isInLongRange() {
        return false;
    }

    default long toLong() {
        throw new MessageTypeCastException();
    }
}
