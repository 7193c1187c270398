package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * A constant pool entry that refers to a member: its class entry and its name-and-type entry.
 * Subclasses tell their kind and tag, and add themselves to a pool with getInt.
 */
public abstract class MemberRefEntry extends ConstantPoolEntry {
    public final int classIndex;
    public final int nameAndTypeIndex;

    public MemberRefEntry(int classIndex, int nameAndTypeIndex, int index) {
        super(index);
        this.classIndex = classIndex;
        this.nameAndTypeIndex = nameAndTypeIndex;
    }

    public MemberRefEntry(DataInputStream in, int index) throws IOException {
        super(index);
        this.classIndex = in.readUnsignedShort();
        this.nameAndTypeIndex = in.readUnsignedShort();
    }

    /** Adds an entry of this kind, for the given class and name-and-type entries, to the pool. */
    public abstract int getInt(ConstantPool pool, int classIndex, int nameAndTypeIndex);

    public abstract String getKind();

    public abstract int getTypeId();

    @Override
    public int getTag() {
        return getTypeId();
    }

    @Override
    public int resolve(ConstantPool sourcePool, ConstantPool targetPool, Map map) {
        int newClass = sourcePool.copyEntry(classIndex, targetPool, map);
        int newNameAndType = sourcePool.copyEntry(nameAndTypeIndex, targetPool, map);
        return getInt(targetPool, newClass, newNameAndType);
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeByte(getTypeId());
        out.writeShort(classIndex);
        out.writeShort(nameAndTypeIndex);
    }

    @Override
    public void print(PrintWriter out) {
        out.println(getKind() + " #" + classIndex + ", name&type #" + nameAndTypeIndex);
    }

    @Override
    public int hashCode() {
        return (classIndex << 16) ^ nameAndTypeIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        MemberRefEntry other = (MemberRefEntry) obj;
        return other.classIndex == classIndex && other.nameAndTypeIndex == nameAndTypeIndex;
    }
}
