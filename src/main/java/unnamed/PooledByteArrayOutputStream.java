package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Output stream whose buffer is taken from the provided {@link BufferPool}.
 *
 * The initial buffer holds at least 256 bytes; when it has to grow, a larger
 * buffer is taken from the pool and the old one is returned to it.
 */
public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    public final BufferPool bufferPool;

    public PooledByteArrayOutputStream(BufferPool bufferPool, int size) {
        this.bufferPool = bufferPool;
        // Capacity never starts below 256 bytes, even when size is zero or negative.
        this.buf = bufferPool.acquire(Math.max(size, 256));
    }

    /**
     * Expands the capacity of the buffer to accommodate incoming writes.
     */
    public final void ensureCapacity(int incoming) {
        if (count + incoming <= buf.length) {
            return; // we are good
        }

        // We need to resize the buffer
        byte[] moreCapableBuffer = bufferPool.acquire((count + incoming) * 2);
        // The new buffer asks for twice the needed size: 300 used plus 100 incoming requests 800.
        // Only the first count bytes are copied.
        System.arraycopy(buf, 0, moreCapableBuffer, 0, count);
        // The old buffer goes back to the pool only after its contents are copied.
        bufferPool.release(buf);
        buf = moreCapableBuffer;
    }

    @Override
    public void close() throws IOException {
        // release buf back to pool
        bufferPool.release(buf);
        // After close, buf is null, so a later write throws NullPointerException in
        // ensureCapacity.
        buf = null;
        super.close();
    }

    @Override
    public synchronized void write(byte b[], int off, int len) {
        // Growing here first means the superclass write never reallocates buf outside the pool.
        ensureCapacity(len);
        super.write(b, off, len);
    }

    @Override
    public synchronized void write(int b) {
        ensureCapacity(1);
        super.write(b);
    }

    @Override
    public void finalize() {
        // return any remaining buffer in use
        bufferPool.release(buf);
    }
}
