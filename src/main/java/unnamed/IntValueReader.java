/*
 * Reads one 4-byte timestamp from a table entry, using the header's byte order.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IntValueReader extends TimestampHolder {

    public IntValueReader(BinaryReader fileReader, TableHeader header, int pos) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Entry pos starts at tableOffset + pos*entrySize, and the value sits 28 bytes into it.
        // For example, pos 2 with entrySize 64 reads at tableOffset+156.
        this.timestamp = fileReader.readWord(buf, header.tableOffset + pos * header.entrySize + 28L);
    }

}
