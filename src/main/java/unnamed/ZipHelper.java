/*
 * Writes the given files into a single zip archive as top-level entries named by file name alone.
 * ZipHelper is a singleton; zip is its only operation.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip archive, each under its own name.
 */
public final class ZipHelper {

    public static final ZipHelper INSTANCE = new ZipHelper();

    private ZipHelper() {
    }

    /** Null entries are skipped. True once the archive is written. */
    public boolean zip(File archive, File[] files) throws IOException {
        // An 8 KB copy buffer, reused for every file.
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            for (File file : files) {
                // Skips nulls and anything that is not a regular file, such as a directory or a
                // missing path.
                if (file == null || !file.isFile()) {
                    continue;
                }
                // Only the name is kept, so folders are flattened. Two files with the same name
                // make ZipOutputStream throw a ZipException.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        }
        // Reached only when no IOException was thrown. Any failure propagates instead of returning
        // false.
        return true;
    }
}
