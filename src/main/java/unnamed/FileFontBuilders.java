package unnamed;

/**
 * Font builders over a file descriptor; android.graphics.fonts.Font.Builder exists only from API
 * 29, so call this only on those versions.
 */
public abstract class FileFontBuilders {
    public static android.graphics.fonts.Font.Builder newFontBuilder(android.os.ParcelFileDescriptor descriptor) {
        return new android.graphics.fonts.Font.Builder(descriptor);
    }
}
