/*
 * Serves a file from disk as a DataSource. openStream hands out the raw bytes, while fetchResponse
 * gzips the whole file into memory and wraps the result with the configured MIME type. A missing
 * path, a directory or an I/O failure makes either path return null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class CompressedFileSource implements DataSource {
    public final String cacheKey;
    public final File file;
    public final String mimeType;

    public CompressedFileSource(String mimeType, String cacheKey, File file) {
        this.mimeType = mimeType;
        this.cacheKey = cacheKey;
        this.file = file;
    }

    @Override // unnamed.DataSource
    public InputStream openStream() {
        // Returns null instead of throwing when the path is absent or not a regular file; the
        // catch below covers a file that cannot be opened after this check.
        if (!this.file.exists() || !this.file.isFile()) {
            return null;
        }
        try {
            return new FileInputStream(this.file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override // unnamed.DataSource
    public FetchData.Response.ResponseBuilder fetchResponse() {
        byte[] contents = gzipFileContents();
        if (contents != null) {
            return FetchData.Response.ResponseBuilder.builder().setContents(contents).setMimeType(this.mimeType).build();
        }
        return null;
    }

    public final byte[] gzipFileContents() {
        byte[] copyBuffer = new byte[8192];
        try (InputStream in = openStream();
             ByteArrayOutputStream out = new ByteArrayOutputStream();
             GZIPOutputStream gzipOut = new GZIPOutputStream(out)) {
            // Try-with-resources accepts a null resource and skips closing it, so this early
            // return still closes both output streams.
            if (in == null) {
                return null;
            }
            while (true) {
                int n = in.read(copyBuffer);
                if (n > 0) {
                    gzipOut.write(copyBuffer, 0, n);
                } else {
                    // read returns -1 at end of file. finish writes the gzip trailer into out
                    // before its bytes are copied; reading out first would give an incomplete
                    // stream.
                    gzipOut.finish();
                    return out.toByteArray();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override // unnamed.DataSource
    public String getCacheKey() {
        return this.cacheKey;
    }
}
