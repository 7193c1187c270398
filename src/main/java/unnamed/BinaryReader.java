package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads unsigned 32-bit words from a file.
 */
public class BinaryReader {
    public final FileChannel channel;

    public BinaryReader(FileChannel channel) {
        this.channel = channel;
    }

    /** Reads the word at offset, in the buffer's byte order. */
    public long readWord(ByteBuffer buffer, long offset) throws IOException {
        buffer.position(0);
        buffer.limit(4);
        long position = offset;
        while (buffer.hasRemaining()) {
            int read = channel.read(buffer, position);
            if (read == -1) {
                throw new java.io.EOFException();
            }
            position += read;
        }
        buffer.position(0);
        return buffer.getInt() & 0xFFFFFFFFL;
    }
}
