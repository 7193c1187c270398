package unnamed;

/**
 * An edge shape: the path it draws along an edge, and how it draws a line to a point.
 */
public abstract class Shape {
    /** Draws the shape at point along an edge, around center, into the path. */
    public void drawPath(float point, float centerX, float centerY, PathSink pathSink) {
        pathSink.lineTo(point, 0);
    }

    /** Draws a straight line to the point. */
    public void lineTo(float toX, float toY, float controlFactor, PathSink sink) {
        sink.lineTo(toX, toY);
    }

    public boolean isClosed() {
        return false;
    }

    public boolean isLinear() {
        return true;
    }
}
