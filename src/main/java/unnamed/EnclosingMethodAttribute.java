/*
 * Builds and reads a class-file EnclosingMethod attribute, whose four-byte body holds a
 * constant-pool class index followed by a name-and-type index, each big-endian. Constructors add
 * the needed entries to a constant pool and pack the two indices. The getters unpack them and
 * resolve names through the attribute's pool, and copy rebuilds the attribute against another
 * pool.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class EnclosingMethodAttribute extends Attribute {

    public EnclosingMethodAttribute(final ConstantPool constantPool, final String targetClass) {
        super(constantPool, "EnclosingMethod");
        int nameIdx = constantPool.addClassInfo(targetClass);
        int descIdx = 0;
        // High byte first: a class index of 300 becomes bytes 1 and 44, and the zero method index
        // becomes two zero bytes.
        setBytes(new byte[]{(byte) (nameIdx >>> 8), (byte) nameIdx, (byte) (descIdx >>> 8), (byte) descIdx});
    }

    public EnclosingMethodAttribute(final ConstantPool constantPool, final int nameIndex, final DataInputStream dataInputStream) throws IOException {
        // The body bytes come from the stream through the superclass instead of being built here.
        super(constantPool, nameIndex, dataInputStream);
    }

    public EnclosingMethodAttribute(final ConstantPool constantPool, final String targetClass, final String methodName, final String methodTypes) {
        super(constantPool, "EnclosingMethod");
        int nameIdx = constantPool.addClassInfo(targetClass);
        int descIdx = constantPool.addNameAndTypeInfo(methodName, methodTypes);
        setBytes(new byte[]{(byte) (nameIdx >>> 8), (byte) nameIdx, (byte) (descIdx >>> 8), (byte) descIdx});
    }

    @Override
    public Attribute copy(final ConstantPool cp, final Map classnames) {
        // A zero method index is carried over as zero by the two-argument constructor; only a
        // nonzero index is resolved to a name and descriptor and re-added to cp.
        if (getMethodIndex() == 0)
            return new EnclosingMethodAttribute(cp, getEnclosingClassName());
        else
            return new EnclosingMethodAttribute(cp, getEnclosingClassName(), getMethodName(), getMethodDescriptor());
    }

    public int getClassIndex() {
        return Bytes.readU16bit(getBytes(), 0);
    }

    public String getEnclosingClassName() {
        return getConstantPool().getClassInfo(getClassIndex());
    }

    public String getMethodDescriptor() {
        final ConstantPool cp = getConstantPool();
        final int descriptorIndex = cp.getNameAndTypeDescriptor(getMethodIndex());
        return cp.getUtf8Info(descriptorIndex);
    }

    public int getMethodIndex() {
        return Bytes.readU16bit(getBytes(), 2);
    }

    public String getMethodName() {
        String methodName;
        final ConstantPool cp = getConstantPool();
        // a method index of 0 stands for the static initializer
        if (getMethodIndex() == 0) {
            methodName = "<clinit>";
        } else {
            int nameIndex = cp.getNameAndTypeName(getMethodIndex());
            methodName = cp.getUtf8Info(nameIndex);
        }
        return methodName;
    }
}
