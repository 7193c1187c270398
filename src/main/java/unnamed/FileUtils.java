package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File reads and writes; a charset of null means UTF-8.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean delete(File file) {
        return file.delete();
    }

    public static void write(File file, byte[] data) throws IOException {
        Files.write(file.toPath(), data);
    }

    public static void writeBytes(File file, byte[] data) throws IOException {
        write(file, data);
    }

    public static byte[] readBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static String readFile(File file, Charset charset) throws IOException {
        return new String(readBytes(file), charset != null ? charset : StandardCharsets.UTF_8);
    }

    public static void writeFile(File file, String text, Charset charset) throws IOException {
        write(file, text.getBytes(charset != null ? charset : StandardCharsets.UTF_8));
    }

    public static FileOutputStream openStream(File file, boolean append) throws IOException {
        return new FileOutputStream(file, append);
    }

    /**
     * Deletes the folder with everything in it; true when all of it is gone.
     */
    public static boolean deleteRecursively(File file) {
        cleanDirectory(file);
        return file.delete() || !file.exists();
    }

    /**
     * Deletes what the folder holds and keeps the folder.
     */
    public static void cleanDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    public static Bitmap loadBitmap(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Writes the bitmap as PNG; false when it could not be written.
     */
    public static boolean writeBitmap(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the bitmap as JPEG; false when it could not be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
