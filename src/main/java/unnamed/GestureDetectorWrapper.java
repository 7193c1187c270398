package unnamed;

import android.content.Context;
import android.view.GestureDetector;

/** The gesture detector that GolfMapController feeds every map touch to. */
public class GestureDetectorWrapper extends GestureDetector {
    public GestureDetectorWrapper(Context context, OnGestureListener listener) {
        super(context, listener);
    }
}
