package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the files of a log directory oldest first, by their last change.
 */
public final class DirectoryLogComparator implements Comparator<String> {

    private final File dir;

    public DirectoryLogComparator(File dir) {
        this.dir = dir;
    }

    @Override
    public int compare(String first, String second) {
        return Long.compare(new File(dir, first).lastModified(), new File(dir, second).lastModified());
    }
}
