/*
 * Holds a field's ConstantValue attribute, whose info is one big-endian constant pool index; copy
 * adds that entry to a new pool and wraps the index it gets back there.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * The ConstantValue attribute of a field: the pool index of its value.
 */
public class ConstantValueAttribute extends Attribute {
    public ConstantValueAttribute(ConstantPool pool, int nameIndex, DataInputStream in) throws IOException {
        super(pool, nameIndex, in);
    }

    public ConstantValueAttribute(ConstantPool pool, int valueIndex) {
        // The index is split big-endian: index 300 (0x012C) becomes the bytes 0x01 and 0x2C.
        super(pool, "ConstantValue", new byte[] {(byte) (valueIndex >>> 8), (byte) valueIndex});
    }

    public int getValueIndex() {
        return Bytes.readUnsignedShort(info, 0);
    }

    @Override
    public Attribute copy(ConstantPool newPool, Map classNames) {
        return new ConstantValueAttribute(newPool, pool.copyEntry(getValueIndex(), newPool, classNames));
    }
}
