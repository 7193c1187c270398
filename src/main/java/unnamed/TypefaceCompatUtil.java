package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.provider.FontsContractCompat;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility methods for loading font data into memory-mapped buffers.
 */
public abstract class TypefaceCompatUtil {

    /**
     * Creates an empty temporary file in the cache directory.
     */
    public static File getTempFile(Context context) {
        // pid and tid keep concurrent processes and threads on separate names. For example, pid
        // 1234 and tid 5678 try ".font1234-5678-0" through ".font1234-5678-99".
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid()  + "-";

        // Checks up to 100 files without random number.
        File cacheDir = context.getCacheDir();
        // A missing cache directory gives null, the same result as running out of names.
        if (cacheDir == null) return null;

        for (int i = 0; i < 100; ++i) {
            File file = new File(cacheDir, prefix + i);
            try {
                // createNewFile returns false when the name already exists, so existing files are
                // skipped, not overwritten.
                if (file.createNewFile()) {
                    return file;
                }
            }
            catch (IOException ex) {
                // Failed to create a file. Try next.
            }
        }
        // Reached when all 100 names are taken or failed to be created.
        return null;
    }

    /**
     * Tries to load a font from Resource.
     *
     * First, this function creates a temporarily font file by copying original font resource.
     * After copying is done, mmap() the created temporarily file as ByteBuffer. Since this function
     * used internal cache directory, please make sure to call mmap() before deleting.
     *
     * @param context A Context instance
     * @param resources Own resources instance.
     * @param id A font resource id
     * @return a mmap buffer of loaded font data. Do not call munmap for returned ByteBuffer.
     */
    public static ByteBuffer loadFontFromResource(Context context, Resources resources, int id) {
        // First, copy resources file to the temporary file.
        File file = getTempFile(context);
        if (file == null) {
            return null;
        }

        try {
            // The finally block still deletes the file when the copy fails.
            if (!copyToFile(file, resources, id)) {
                return null;
            }

            // The file is deleted after mapping. The mapped buffer stays readable because a
            // mapping does not depend on the file remaining.
            return mmap(file);
        }
        finally {
            // The result is ignored. A leftover file only occupies one of the 100 names in
            // getTempFile.
            if (!file.delete()) {
                // File deletion failure. Do nothing.
            }
        }
    }

    /**
     * Tries to load a font from Content Provider.
     *
     * This function creates a mmap buffer to pass into native font API.
     *
     * @param context A Context instance
     * @param signal A signal to cancel the operation
     * @param uri An URI of FontProvider.
     * @return a mmap buffer of loaded font data. Do not call munmap for returned ByteBuffer.
     */
    public static ByteBuffer loadFontFromFd(Context context, CancellationSignal signal, Uri uri) {
        final ContentResolver resolver = context.getContentResolver();
        // The descriptor and stream are closed once the map call returns. A mapping stays valid
        // after its channel is closed.
        try (ParcelFileDescriptor pfd = ApiHelper.openFileDescriptor(resolver, uri, "r", signal)) {
            if (pfd == null) {
                return null;
            }
            try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                final FileChannel fc = fis.getChannel();
                final long size = fc.size();
                return fc.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        }
        catch (IOException ex) {
            // Any IOException, including a missing file, gives null.
            return null;
        }
    }

    public static ByteBuffer mmap(File file) {
        try {
            try (FileInputStream fis = new FileInputStream(file)) {
                final FileChannel fc = fis.getChannel();
                final long size = fc.size();
                return fc.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        }
        catch (IOException e) {
            return null;
        }
    }

    public static boolean copyToFile(File file, Resources resources, int id) {
        InputStream is = null;
        try {
            is = resources.openRawResource(id);
            return copyToFile(file, is);
        }
        finally {
            closeQuietly(is);
        }
    }

    /**
     * Loads the buffer of every successfully resolved font, once per URI.
     */
    public static Map<Uri, ByteBuffer> loadFontBuffers(Context context,
            FontsContractCompat.FontInfo[] fonts, CancellationSignal signal) {
        HashMap<Uri, ByteBuffer> out = new HashMap<>();

        for (FontsContractCompat.FontInfo font : fonts) {
            // Fonts with a non-zero result code are skipped.
            if (font.getResultCode() != 0) {
                continue;
            }
            final Uri uri = font.getUri();
            // A URI that appears more than once is loaded only once.
            if (out.containsKey(uri)) {
                continue;
            }
            // The value may be null when loading fails, so callers must handle null entries in the
            // returned read-only map.
            out.put(uri, loadFontFromFd(context, signal, uri));
        }

        return Collections.unmodifiableMap(out);
    }

    public static boolean copyToFile(File file, InputStream is) {
        // Disk writes are allowed under StrictMode for this copy only. The previous policy is
        // restored in finally, even on failure.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        FileOutputStream os = null;
        try {
            // false truncates any existing content. The input stream is not closed here; the
            // caller owns it.
            os = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int readLen = 0;
            // Only readLen bytes are written, so a short read is handled correctly. -1 marks the
            // end of input.
            while ((readLen = is.read(buffer)) != -1) {
                os.write(buffer, 0, readLen);
            }
            return true;
        }
        catch (IOException e) {
            Log.e("TypefaceCompatUtil",
                    "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        }
        finally {
            closeQuietly(os);
            StrictMode.setThreadPolicy(old);
        }
    }

    /**
     * Closes the passed {@link Closeable} ignoring the {@link IOException} if any.
     */
    public static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        }
        catch (IOException e) {
            // Ignore
        }
    }

    public abstract static class ApiHelper {
        public static ParcelFileDescriptor openFileDescriptor(ContentResolver resolver, Uri uri,
                String mode, CancellationSignal signal) throws FileNotFoundException {
            return resolver.openFileDescriptor(uri, mode, signal);
        }
    }
}
