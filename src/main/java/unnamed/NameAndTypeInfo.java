/*
 * Models a class-file constant-pool entry with tag 12 that points to two pool entries, a name and
 * a descriptor. The two indices are read and written as unsigned 16-bit values after the tag byte.
 * Equality and hashing use only that index pair. resolve copies the entry into another pool: it
 * looks up both strings, renames classes in the descriptor through the map, and returns the index
 * of the new entry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

public class NameAndTypeInfo extends ConstantPoolEntry {
    public int descriptorIndex;
    public int nameIndex;

    @Override
    public int getTag() {
        return 12;
    }

    @Override
    public void print(PrintWriter printWriter) {
        printWriter.print("NameAndType #");
        printWriter.print(this.nameIndex);
        printWriter.print(", type #");
        printWriter.println(this.descriptorIndex);
    }

    @Override
    public int hashCode() {
        // The name index fills the high 16 bits and the descriptor index the low 16 bits, so pairs
        // read from a stream never collide, e.g. (3, 7) gives 0x30007.
        return (this.nameIndex << 16) ^ this.descriptorIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NameAndTypeInfo) {
            NameAndTypeInfo nameAndTypeInfo = (NameAndTypeInfo) obj;
            return nameAndTypeInfo.nameIndex == this.nameIndex && nameAndTypeInfo.descriptorIndex == this.descriptorIndex;
        }
        return false;
    }

    @Override
    public int resolve(ConstantPool sourcePool, ConstantPool targetPool, Map map) {
        // The indices are only meaningful in sourcePool; the new entry gets fresh indices from
        // targetPool.
        String name = sourcePool.getUtf8(this.nameIndex);
        String descriptor = DescriptorUtils.renameClasses(sourcePool.getUtf8(this.descriptorIndex), map);
        // Both strings are added before the pair is, because addNameAndType takes their indices in
        // the target pool.
        return targetPool.addNameAndType(targetPool.addUtf8(name), targetPool.addUtf8(descriptor));
    }

    public NameAndTypeInfo(int nameIndex, int descriptorIndex, int index) {
        super(index);
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        // writeShort keeps only the low 16 bits, matching the unsigned shorts the stream
        // constructor reads.
        dataOutputStream.writeByte(12);
        dataOutputStream.writeShort(this.nameIndex);
        dataOutputStream.writeShort(this.descriptorIndex);
    }

    public NameAndTypeInfo(DataInputStream dataInputStream, int index) throws IOException {
        super(index);
        this.nameIndex = dataInputStream.readUnsignedShort();
        this.descriptorIndex = dataInputStream.readUnsignedShort();
    }
}
