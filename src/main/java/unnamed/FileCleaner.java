package unnamed;

import java.io.File;

/** Deletes a file, or a folder with all it holds. */
public final class FileCleaner {

    private FileCleaner() {
    }

    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
