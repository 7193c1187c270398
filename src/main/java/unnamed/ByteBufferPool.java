package unnamed;

import java.nio.ByteBuffer;

/**
 * Allocates the byte buffers of flat buffer tables; one instance is shared.
 */
public class ByteBufferPool {
    private static final ByteBufferPool INSTANCE = new ByteBufferPool();

    public static ByteBufferPool getInstance() {
        return INSTANCE;
    }

    public ByteBuffer allocate(int capacity) {
        return ByteBuffer.allocate(capacity);
    }
}
