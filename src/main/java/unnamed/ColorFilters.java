package unnamed;

import android.graphics.BlendMode;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;

import androidx.core.graphics.BlendModeCompat;

/**
 * Creates a color filter for a [TintSpec]: a blend mode filter on API 29 and above,
 * a [PorterDuffColorFilter] below. Returns null when the tint spec has no matching mode.
 */
public abstract class ColorFilters {
    public static ColorFilter createColorFilter(int color, BlendModeCompat tintSpec) {
        // BlendMode exists only from API 29. It is passed as Object and cast only inside Api29, so
        // older devices never touch it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Object blendMode = BlendModes.BlendModeApi29.toBlendMode(tintSpec);
            return blendMode != null ? Api29.createBlendModeFilter(color, blendMode) : null;
        }
        PorterDuff.Mode mode = BlendModes.toPorterDuffMode(tintSpec);
        // Null when the spec has no PorterDuff equivalent, so callers must handle a missing
        // filter.
        return mode != null ? new PorterDuffColorFilter(color, mode) : null;
    }

    public abstract static class Api29 {
        public static ColorFilter createBlendModeFilter(int color, Object blendModeObj) {
            BlendModeFilterSupport.check();
            return BlendModeFilterFactory.create(color, (BlendMode) blendModeObj);
        }
    }
}
