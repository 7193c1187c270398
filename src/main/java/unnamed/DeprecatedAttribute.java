/*
 * Class-file attribute with an empty body; copying builds a fresh empty one against the target
 * constant pool and does not use the map.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class DeprecatedAttribute extends Attribute {

    public DeprecatedAttribute(ConstantPool pool, int nameIdx, DataInputStream dis) throws IOException {
        super(pool, nameIdx, dis);
    }

    public DeprecatedAttribute(ConstantPool pool) {
        super(pool, "Deprecated", new byte[0]);
    }

    @Override
    public Attribute copyAttribute(ConstantPool ipool, Map map) {
        return new DeprecatedAttribute(ipool);
    }
}
