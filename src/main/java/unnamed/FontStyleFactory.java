/*
 * Static helper that builds an Android FontStyle from a weight and a slant value.
 */
package unnamed;

import android.graphics.fonts.FontStyle;

public abstract class FontStyleFactory {

    public static FontStyle create(int weight, int style) {
        return new FontStyle(weight, style);
    }
}
