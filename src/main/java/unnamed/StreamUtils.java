/*
 * Closes streams and swallows any IOException, under several aliases that all forward to
 * closeQuietly. It also has two byte-level helpers. skipFully loops until an exact count is
 * skipped. limit wraps a stream so that no more than a set number of bytes can be read or skipped
 * through it.
 */
package unnamed;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Closing streams without caring about errors, and small stream helpers.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /** Closes the stream, if any; an error while closing is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Each alias forwards to closeQuietly, so null does nothing and only IOException is swallowed.
     * A RuntimeException thrown by close still propagates.
     */
    public static void closeSilently(Closeable closeable) { closeQuietly(closeable); }
    public static void closeInput(InputStream stream) { closeQuietly(stream); }
    public static void closeInputStream(InputStream stream) { closeQuietly(stream); }
    public static void closeOutput(OutputStream stream) { closeQuietly(stream); }
    public static void closeOutputStream(OutputStream stream) { closeQuietly(stream); }
    public static void closeOutputQuietly(OutputStream stream) { closeQuietly(stream); }

    /** Skips exactly count bytes, or throws EOFException when the stream ends first. */
    public static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            // skip may return 0 before the end, so one byte is read to tell a stalled stream from
            // an ended one. For example, with count 3 and skip returning 0, a successful read
            // lowers count to 2.
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException("stream ended with " + count + " bytes left to skip");
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    /** A view of the stream that ends after at most limit bytes. */
    public static InputStream limit(InputStream in, final long limit) {
        return new FilterInputStream(in) {
            // The bytes still allowed, counted down by every read and skip. For example, with a
            // limit of 10, a 4-byte read leaves 6, so a later 100-byte request is cut to 6.
            private long left = limit;

            @Override
            public int read() throws IOException {
                if (left <= 0) {
                    return -1;
                }
                int b = super.read();
                if (b >= 0) {
                    left--;
                }
                return b;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                if (left <= 0) {
                    return -1;
                }
                // The request is capped at what is left, and that minimum is at most length, so
                // the cast to int cannot overflow.
                int n = super.read(buffer, offset, (int) Math.min(length, left));
                if (n > 0) {
                    left -= n;
                }
                return n;
            }

            @Override
            public long skip(long n) throws IOException {
                long skipped = super.skip(Math.min(n, left));
                left -= skipped;
                return skipped;
            }

            @Override
            public int available() throws IOException {
                return (int) Math.min(super.available(), left);
            }
        };
    }
}
