/*
 * Static pass-through to Resources.getValueForDensity, which fills outValue for the requested
 * density.
 */
package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

public abstract class DensityValueLoader {

    public static void getValueForDensity(Resources res, int resId, int density, TypedValue outValue, boolean resolveRefs) {
        res.getValueForDensity(resId, density, outValue, resolveRefs);
    }

}
