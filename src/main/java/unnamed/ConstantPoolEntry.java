package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * One entry of a constant pool, at its index.
 */
public abstract class ConstantPoolEntry {
    public final int index;

    public ConstantPoolEntry(int index) {
        this.index = index;
    }

    public abstract int getTag();

    /** Adds this entry to targetPool, renaming classes by the map, and returns its index there. */
    public abstract int resolve(ConstantPool sourcePool, ConstantPool targetPool, Map map);

    public abstract void write(DataOutputStream out) throws IOException;

    public abstract void print(PrintWriter out);
}
