/*
 * Builds an Android DisplayCutout from safe insets and a list of bounding rectangles.
 */
package unnamed;

import android.graphics.Rect;
import android.view.DisplayCutout;

import java.util.List;

public abstract class CutoutFactory {

    public static DisplayCutout createCutout(Rect safeInsets, List boundingRect) {
        return new DisplayCutout(safeInsets, boundingRect);
    }
}
