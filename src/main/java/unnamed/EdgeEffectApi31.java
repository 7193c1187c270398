/*
 * Builds an EdgeEffect with the constructor that takes attributes, which exists only from API 31,
 * so callers check the version first.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

/**
 * The API 31 edge effect constructor.
 */
final class EdgeEffectApi31 {
    private EdgeEffectApi31() {
    }

    static EdgeEffect createEdgeEffect(Context context, AttributeSet attrs) {
        return new EdgeEffect(context, attrs);
    }
}
