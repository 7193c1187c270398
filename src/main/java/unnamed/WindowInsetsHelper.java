/*
 * Static helper that creates a WindowInsets.Builder initialised from existing insets.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsHelper {

    public static WindowInsets.Builder newBuilder(WindowInsets windowInsets){
        return new WindowInsets.Builder(windowInsets);
    }
}
