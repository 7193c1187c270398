package unnamed;

import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

/**
 * View group lookups for ghost views.
 */
final class GhostViewSupport {
    private GhostViewSupport() {
    }

    static ViewGroupOverlay getOverlay(ViewGroup group) {
        return group.getOverlay();
    }

    /** The index of the child drawn at position i (the platform tells from API 29). */
    static int childIndex(ViewGroup group, int i) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? group.getChildDrawingOrder(i) : i;
    }
}
