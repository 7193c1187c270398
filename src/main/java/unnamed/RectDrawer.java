package unnamed;

import android.graphics.RectF;

public abstract class RectDrawer {

    public abstract void drawScaled(PathSink pathSink, float angle, float interpolation, float radius);

    /**
     * rectMapper must be non-null; its result reaches drawScaled as the radius.
     */
    public void drawInRect(PathSink pathSink, float angle, float interpolation, RectF bounds, RectMapper rectMapper) {
        drawScaled(pathSink, angle, interpolation, rectMapper.map(bounds));
    }
}
