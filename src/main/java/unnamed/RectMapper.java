package unnamed;

import android.graphics.RectF;

/**
 * A corner size, worked out from the bounds it applies to.
 */
public interface RectMapper {
    float getCornerSize(RectF bounds);

    default float map(RectF bounds) {
        return getCornerSize(bounds);
    }
}
