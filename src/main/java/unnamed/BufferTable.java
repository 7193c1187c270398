package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public abstract class BufferTable {
  public int tableOffset;
  public ByteBuffer buffer;

  // Look up a field in the vtable, return an offset into the buffer.
  public int getFieldOffset(int vtableOffset) {
    // The int at tableOffset is subtracted, so a positive value puts the vtable before the table.
    int vtableStart = this.tableOffset - this.buffer.getInt(this.tableOffset);
    // The first vtable short is its size in bytes; slots past it are absent fields, which return
    // 0.
    return vtableOffset < this.buffer.getShort(vtableStart)
            ? this.buffer.getShort(vtableStart + vtableOffset)
            : 0;
  }

  // Get the start of data of a vector whose offset is stored at "offset" in
  // this object.
  public int getVectorStart(int offset) {
    offset += this.tableOffset;
    // Example: tableOffset 100, offset 8, stored int 20 gives a length prefix at 128 and data at
    // 132.
    offset += this.buffer.getInt(offset);
    return offset + 4;  // data starts after the length
  }

  // Get the length of a vector whose offset is stored at "offset" in this
  // object.
  public int getVectorLength(int offset) {
    offset += this.tableOffset;
    offset += this.buffer.getInt(offset);
    return this.buffer.getInt(offset);
  }

  // Follow a relative offset stored at "offset" to its absolute position.
  public int getIndirect(int offset) {
    return offset + this.buffer.getInt(offset);
  }

  /**
   * Decoders keep state between calls and are not thread-safe, so each thread gets its own.
   */
  public static final ThreadLocal utf8Decoder = new ThreadLocal() {
    @Override
    public CharsetDecoder initialValue() {
      return Charset.forName("UTF-8").newDecoder();
    }
  };

  public static final ThreadLocal utf8Charset = new ThreadLocal() {
    @Override
    public Charset initialValue() {
      return Charset.forName("UTF-8");
    }
  };

  public static final ThreadLocal stringCache = new ThreadLocal<>();

}
