package unnamed;

import android.view.MotionEvent;

/** Told when a map marker is tapped or dragged (see AbstractMarker). */
public interface MarkerListener {
    void onMarkerDragStart(AbstractMarker marker);

    /** The drag start with the touch that began it; by default only the marker is handed on. */
    default void onMarkerDragStart(AbstractMarker marker, MotionEvent event) {
        onMarkerDragStart(marker);
    }

    void onMarkerDrag(AbstractMarker marker, MotionEvent event);

    void onMarkerDragEnd(AbstractMarker marker, MotionEvent event);

    void onMarkerTap(AbstractMarker marker, MotionEvent event);
}
