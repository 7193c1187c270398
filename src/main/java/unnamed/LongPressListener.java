package unnamed;

import android.view.MotionEvent;

/**
 * Told about a long press on the map and the finger's moves until it lifts. GolfMapController
 * reports the press as start, move and end; listeners handle it as touch down, move and end.
 */
public interface LongPressListener {
    void onTouchDown(MotionEvent event);

    void onTouchMove(MotionEvent event);

    void onTouchEnd(MotionEvent event);

    default void onLongPressStart(MotionEvent event) {
        onTouchDown(event);
    }

    default void onLongPressMove(MotionEvent event) {
        onTouchMove(event);
    }

    default void onLongPressEnd(MotionEvent event) {
        onTouchEnd(event);
    }
}
