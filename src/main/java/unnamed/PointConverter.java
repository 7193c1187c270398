/*
 * Converts between map LatLng values and the app's point types. toLatLng parses a PlanarPoint's
 * string form and takes the first number as latitude and the second as longitude. toInternalPoint
 * delegates the conversion to UtmConverter.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public abstract class PointConverter {

    public static LatLng toLatLng(PlanarPoint point) {
        double[] coord = parseCoordinates(point.toString());

        return new LatLng(coord[0], coord[1]);
    }

    public static UtmCoordinate toInternalPoint(LatLng latLng) {
        return UtmConverter.toUtm(latLng);
    }

    public static double[] parseCoordinates(String coord) {
        return CoordinateParser.parse(coord);
    }
}
