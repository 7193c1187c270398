/*
 * Creates a platform Font.Builder from a font resource id.
 */
package unnamed;

public abstract class FontBuilders {
    public static android.graphics.fonts.Font.Builder
    newFontBuilder(android.content.res.Resources res, int resId) {
        return new android.graphics.fonts.Font.Builder(res, resId);
    }

}
