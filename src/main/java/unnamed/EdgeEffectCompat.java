/*
 * Wraps EdgeEffect calls so they work on every API level. On Android 12 (API 31, S) and later it
 * uses the pull-distance methods. Below that it falls back to plain onPull. Each API 31 path
 * catches any Throwable and drops to the older behaviour, so a failing newer call degrades instead
 * of crashing.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

public abstract class EdgeEffectCompat {
    public static EdgeEffect createEdgeEffect(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31+ the attrs reach the newer factory; the fallback constructor ignores them.
            return EdgeEffectApi31Impl.createEdgeEffect(context, attrs);
        } else {
            return new EdgeEffect(context);
        }
    }

    public static float getPullDistance(EdgeEffect edgeEffect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return EdgeEffectApi31Impl.getDistance(edgeEffect);
        } else {
            // Before API 31 no pull distance is tracked, so 0 is always reported.
            return 0;
        }
    }

    public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return EdgeEffectApi31Impl.onPullDistance(edgeEffect, deltaDistance, displacement);
        } else {
            // Below API 31 the whole delta is applied through onPull and reported as consumed, so
            // a delta of 0.2 returns 0.2.
            onPull(edgeEffect, deltaDistance, displacement);
            return deltaDistance;
        }
    }

    public static void onPull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        EdgeEffectBaseImpl.onPull(edgeEffect, deltaDistance, displacement);
    }

    public abstract static class EdgeEffectApi31Impl {
        public static EdgeEffect createEdgeEffect(Context context, AttributeSet attrs) {
            try {
                // The guard runs inside the try, so a failed check leads to the same plain
                // EdgeEffect fallback as a failed factory call.
                EdgeEffectApi31Guard.check();
                return EdgeEffectApi31.createEdgeEffect(context, attrs);
            } catch (Throwable e) {
                return new EdgeEffect(context);
            }
        }

        public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
            try {
                return edgeEffect.onPullDistance(deltaDistance, displacement);
            } catch (Throwable e) {
                // If the newer call fails, the pull is still applied with onPull, but 0 is
                // returned as the consumed amount.
                edgeEffect.onPull(deltaDistance, displacement);
                return 0;
            }
        }

        public static float getDistance(EdgeEffect edgeEffect) {
            try {
                return edgeEffect.getDistance();
            } catch (Throwable e) {
                return 0;
            }
        }
    }

    public abstract static class EdgeEffectBaseImpl {
        public static void onPull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
            edgeEffect.onPull(deltaDistance, displacement);
        }
    }
}
