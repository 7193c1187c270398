package unnamed;

import android.util.Log;

import java.io.Writer;

/**
 * Writer that sends each completed line to logcat at debug level.
 * Text after the last newline stays buffered until the next newline, flush or close.
 */
public final class LogWriter extends Writer  {
    public final String tag;
    public StringBuilder buffer = new StringBuilder(128);

    public LogWriter(String tag) {
        this.tag = tag;
    }

    /**
     * An empty buffer logs nothing, so blank lines, where two newlines come in a row, never reach
     * logcat.
     */
    public final void flushLine() {
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void write(char[] cb, int off, int len) {
        for (int i = 0; i < len; i++) {
            char chr = cb[off + i];
            // The newline itself is not logged. A '\r' before it stays in the text.
            if (chr == '\n') {
                flushLine();
            } else {
                buffer.append(chr);
            }
        }
    }

    @Override
    public void close() {
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }
}
