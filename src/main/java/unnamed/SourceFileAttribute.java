/*
 * Class-file SourceFile attribute whose two-byte info holds the constant-pool index of the source
 * file name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class SourceFileAttribute extends Attribute {
   public SourceFileAttribute(ConstantPool pool, int length, DataInputStream input) throws IOException {
      super(pool, length, input);
   }

   public SourceFileAttribute(ConstantPool pool, String file) {
      super(pool, "SourceFile");
      int idx = pool.addUtf8(file);
      byte[] info = new byte[2];
      // The index is stored big-endian: index 300 gives the bytes 1 and 44.
      info[0] = (byte)(idx >>> 8);
      info[1] = (byte)idx;
      this.setInfo(info);
   }

   @Override
   public Attribute copy(ConstantPool pool, Map table) {
      // Adds the name to the target pool again, so the copy's index is valid in that pool.
      return new SourceFileAttribute(pool, this.getSourceFileName());
   }

   public String getSourceFileName() {
      return this.getConstPool().getUtf8(Bytes.readU16(this.getInfo(), 0));
   }
}
