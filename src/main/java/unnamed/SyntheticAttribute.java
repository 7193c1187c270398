/*
 * Models a Synthetic attribute, read from a stream or made with an empty body; copying builds a
 * new empty one in the given pool.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class SyntheticAttribute extends Attribute {

    public SyntheticAttribute(ConstantPool pool, int len, DataInputStream i) throws IOException {
        super(pool, len, i);
    }

    public SyntheticAttribute(ConstantPool pool) {
        super(pool, "Synthetic", new byte[0]);
    }

    @Override
    public Attribute create(ConstantPool pool, Map classes) {
        return new SyntheticAttribute(pool);
    }
}
