/*
 * Wraps a LineNumberTable attribute's raw bytes: an unsigned 16-bit entry count, then 4-byte
 * entries whose first two bytes hold a bytecode offset. shiftLineNumbers edits those offsets in
 * place, and copy clones the bytes for another constant pool.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Represents a LineNumberTable attribute.
 */
public class LineNumberTableAttribute extends Attribute {
	public LineNumberTableAttribute (ConstantPool constantPool,
											int attributeNameIndex,
											DataInputStream din)
		throws IOException {

		super(constantPool, attributeNameIndex, din);
	}


	public LineNumberTableAttribute (ConstantPool constantPool,
											byte[] info) {

		super(constantPool, "LineNumberTable", info);
	}

	@Override
	public Attribute copy (ConstantPool targetConstantPool,
								  Map newAttributeNameIndexMap) {

		// A separate array keeps later shifts on the copy from changing this attribute.
		int size = info.length;
		byte[] newInfo = new byte[size];
		for (int i = 0; i < size; i++)
		{
			newInfo[i] = info[i];
		}

		return new LineNumberTableAttribute(targetConstantPool,
														newInfo);
	}

	public int getEntryCount() {
		return Bytes.readUnsignedShort(info, 0);
	}

	public void shiftLineNumbers(int bci, int newLength, boolean bytecodeLength) {
		int tableLength = getEntryCount();
		for (int i = 0; i < tableLength; i++) {

			int lineNumberOffset = 2 + 4 * i;
			int start = Bytes.readUnsignedShort(info, lineNumberOffset);

			// With bci 10 and newLength 3, an entry starting at 12 moves to 15; one starting at 10
			// moves to 13 only when bytecodeLength is set.
			if (start > bci || (bytecodeLength && start == bci)) {
				Bytes.writeUnsignedShort(start + newLength, info, lineNumberOffset);
			}
		}
	}

}
