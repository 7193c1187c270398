/*
 * Copies everything from a readable channel into a file channel, flushes the file contents to
 * storage, and closes both channels, even when the copy fails.
 */
package unnamed;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public abstract class ChannelCopier {
    public static final void copyChannel(ReadableByteChannel readableByteChannel, FileChannel fileChannel) throws IOException {
        IntrinsicChecks.checkNotNullParameter(readableByteChannel, "input");
        IntrinsicChecks.checkNotNullParameter(fileChannel, "output");
        try {
            // At SDK_INT 23 and below, the copy goes through streams with a 4096-byte buffer. The
            // loop stops when read returns -1 at end of input.
            if (Build.VERSION.SDK_INT <= 23) {
                InputStream inputStream = Channels.newInputStream(readableByteChannel);
                OutputStream outputStream = Channels.newOutputStream(fileChannel);
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
            } else {
                // transferFrom writes from file position 0, not from the channel's current
                // position.
                fileChannel.transferFrom(readableByteChannel, 0L, Long.MAX_VALUE);
            }
            fileChannel.force(false);
        } finally {
            readableByteChannel.close();
            fileChannel.close();
        }
    }
}
