/*
 * Reads a FlatBuffers-style table from a ByteBuffer: init locates the table and its vtable, and
 * the other methods turn vtable slots and relative offsets into absolute buffer positions.
 */
package unnamed;

import java.nio.ByteBuffer;

public abstract class FlatBufferTable {
	public int pos;
	public ByteBuffer bb;
	public int vtable;
	public int vtableLength;
	public ByteBufferPool allocator;

	public FlatBufferTable() {
		allocator = ByteBufferPool.getInstance();
	}

	public void init(int pos, ByteBuffer byteBuffer) {
		this.bb = byteBuffer;
		if (byteBuffer != null) {
			this.pos = pos;
			// The int at pos is a signed distance back to the vtable, whose first short is its
			// length: pos 100 holding 12 puts the vtable at 88.
			this.vtable = pos - byteBuffer.getInt(pos);
			this.vtableLength = byteBuffer.getShort(this.vtable);
			return;
		}
		this.pos = 0;
		this.vtable = 0;
		this.vtableLength = 0;
	}

	public int vectorStart(int offset) {
		return ((this.pos + offset) + this.bb.getInt(this.pos + offset)) + 4;
	}

	public int vectorLength(int offset) {
		int o = this.pos + offset;
		return this.bb.getInt(this.bb.getInt(o) + o);
	}

	public int indirect(int offset) {
		return this.bb.getInt(offset) + offset;
	}

	public int fieldOffset(int offset) {
		// Slots past the vtable's length read as 0 instead of reading beyond it.
		if (offset < this.vtableLength) {
			return this.bb.getShort(this.vtable + offset);
		}
		return 0;
	}
}
