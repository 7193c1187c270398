package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps released byte arrays so that later requests can reuse them.
 */
public class BufferPool {
    private final List<byte[]> buffers = new ArrayList<>();

    /** Returns a pooled array of at least size bytes, or a new one. */
    public synchronized byte[] acquire(int size) {
        for (int i = 0; i < buffers.size(); i++) {
            byte[] buffer = buffers.get(i);
            if (buffer.length >= size) {
                buffers.remove(i);
                return buffer;
            }
        }
        return new byte[size];
    }

    /** Gives an array back to the pool; null is ignored. */
    public synchronized void release(byte[] buffer) {
        if (buffer != null && !buffers.contains(buffer)) {
            buffers.add(buffer);
        }
    }
}
