package unnamed;

import android.graphics.RectF;

public abstract class RectDrawer {

    public abstract void drawScaled(PathSink pathSink, float f, float f2, float f3);

    /**
     * rectMapper must be non-null; its result reaches drawScaled as the third float.
     */
    public void drawInRect(PathSink pathSink, float f, float f2, RectF rectF, RectMapper rectMapper) {
        drawScaled(pathSink, f, f2, rectMapper.map(rectF));
    }
}
