/*
 * Constant-pool entry for a field reference, built either from explicit indices or by reading from
 * a stream through MemberRefEntry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class FieldDescriptor extends MemberRefEntry {
    public FieldDescriptor(int classIndex, int nameAndTypeIndex, int index) {
        super(classIndex, nameAndTypeIndex, index);
    }

    public FieldDescriptor(DataInputStream in, int index) throws IOException {
        super(in, index);
    }

    @Override
    public int getInt(ConstantPool pool, int classIndex, int nameAndTypeIndex) {
        // Resolution is left entirely to the pool, using the two indices passed in.
        return pool.getInt(classIndex, nameAndTypeIndex);
    }

    @Override
    public String getKind() {
        return "Field";
    }

    @Override
    public int getTypeId() {
        // 9 is the JVM class-file constant-pool tag for CONSTANT_Fieldref.
        return 9;
    }
}
