package unnamed;

/**
 * A UTM grid reference: zone, latitude band, easting (x) and northing (y) in metres. Its string
 * form, "zone band easting northing", is what CoordinateParser reads back into degrees.
 */
public final class UtmCoordinate extends PlanarPoint {
    public final int zone;
    public final char band;

    public UtmCoordinate(int zone, char band, double easting, double northing) {
        super(easting, northing);
        this.zone = zone;
        this.band = band;
    }

    @Override
    public UtmCoordinate copy() {
        return new UtmCoordinate(zone, band, getX(), getY());
    }

    @Override
    public String toString() {
        return zone + " " + band + " " + getX() + " " + getY();
    }
}
