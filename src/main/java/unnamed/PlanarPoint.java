package unnamed;

/** A point on a plane in metres (x east, y north), such as a UTM easting and northing. */
public class PlanarPoint {
    private double x;
    private double y;

    public PlanarPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }

    public PlanarPoint copy() {
        return new PlanarPoint(x, y);
    }

    /** Moves the point by the vector {dx, dy}. */
    public final void translateBy(double[] vector) {
        x += vector[0];
        y += vector[1];
    }

    /** Turns the vector {dx, dy} half a turn and moves the point by it: it aims against the shift. */
    public final void rotateBy(double[] vector) {
        x -= vector[0];
        y -= vector[1];
    }

    @Override
    public String toString() {
        return "PlanarPoint(x=" + x + ", y=" + y + ")";
    }
}
