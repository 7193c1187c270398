package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An entry of a table within an ELF file, read as the words at byte offsets 0, 4, 8 and 20
 * of the entry.
 */
public class ElfEntryHeader extends ElfEntry {
    /**
     * Creates an {@link ElfEntry} wrapping the data at the given index in the given file.
     *
     * @param source file to read data from.
     * @param table  table within the file to read from.
     * @param index  index of the entry within the table to read.
     * @throws IOException if an I/O error occurs.
     */
    public ElfEntryHeader(ElfReader source, ElfTableInfo table, long index) throws IOException {
        // One 4-byte buffer is reused for all four reads; byte order comes from the table.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(table.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Example: table offset 64, entry size 24, index 2 gives 112. Words are then read at 112,
        // 116, 120 and 132, and bytes 124 to 131 are skipped.
        long offset = table.offset + index * table.entrySize;
        word0 = source.read(buffer, offset + 0);
        word1 = source.read(buffer, offset + 4);
        word2 = source.read(buffer, offset + 8);
        word3 = source.read(buffer, offset + 20);
    }
}
