package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class FieldDescriptor extends MemberRefEntry {
    public FieldDescriptor(int i, int i2, int i3) {
        super(i, i2, i3);
    }

    public FieldDescriptor(DataInputStream dataInputStream, int i) throws IOException {
        super(dataInputStream, i);
    }

    @Override
    public int getInt(ConstantPool constantPool, int i, int i2) {
        // Field references resolve their int through the constant pool using both indices.
        return constantPool.getInt(i, i2);
    }

    @Override
    public String getKind() {
        return "Field";
    }

    @Override
    public int getTypeId() {
        // 9 is the class-file constant-pool tag for field references.
        return 9;
    }
}
