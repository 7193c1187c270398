package unnamed;

import android.view.MotionEvent;

/** A single tap on the map that lands on no marker. */
public interface TapListener {
    void onTap(MotionEvent event);
}
