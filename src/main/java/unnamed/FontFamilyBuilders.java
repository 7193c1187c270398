package unnamed;

/**
 * Font family builders; android.graphics.fonts.FontFamily.Builder exists only from API 29, so
 * call this only on those versions.
 */
public abstract class FontFamilyBuilders {
    public static android.graphics.fonts.FontFamily.Builder newFamilyBuilder(android.graphics.fonts.Font font) {
        return new android.graphics.fonts.FontFamily.Builder(font);
    }
}
