/*
 * Picks a camera preview size by ranking the available sizes with a fit score against the
 * viewfinder size and taking the best one. Subclasses define the score and also supply the framing
 * rectangle for a chosen preview.
 */
package unnamed;

import android.graphics.Rect;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class PreviewSizeSelector {
    public static final String TAG = "v03";

    public Size getPreviewSize(List<Size> availableSizes, Size viewfinderSize) {
        List<Size> orderedPreferredList =
                sortBySize(availableSizes, viewfinderSize);
        Log.i(TAG, "Viewfinder size: " + viewfinderSize);
        Log.i(TAG, "Preview in order of preference: " + orderedPreferredList);

        // Throws IndexOutOfBoundsException on an empty list. With a null viewfinder the list stays
        // unsorted and its first entry wins.
        return orderedPreferredList.get(0);
    }

    public List<Size> sortBySize(List<Size> preferredSizes, final Size referenceSize) {
        List<Size> zoomSortedList = preferredSizes;
        // Sort by the fit against the reference size, highest score first
        if (referenceSize != null) {
            // Sorts the caller's list in place. Float.compare(b, a) orders from highest to lowest
            // score, so with scores 0.8 and 0.5 the 0.8 size comes first.
            Collections.sort(zoomSortedList, new Comparator<Size>() {
                @Override
                public int compare(Size a, Size b) {
                    float aMeasure = measureFit(a, referenceSize);
                    float bMeasure = measureFit(b, referenceSize);
                    return Float.compare(bMeasure, aMeasure);
                }
            });
        }

        return zoomSortedList;
    }

    public abstract float measureFit(Size targetSize, Size referenceSize);

    public abstract Rect getFramingRect(Size referenceSize, Size previewSize);
}
