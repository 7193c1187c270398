/*
 * Turns a UTM reference string into WGS 84 latitude and longitude with the inverse transverse
 * Mercator series. It parses the four fields and removes the southern false northing. It then
 * finds the footpoint latitude from the meridian arc and corrects it and the longitude offset with
 * series in d, the scaled distance from the central meridian.
 */
package unnamed;

/** Reads a UTM grid reference ("zone band easting northing") back into latitude and longitude. */
public final class CoordinateParser {
    private CoordinateParser() {
    }

    /** Returns {latitude, longitude} in degrees (WGS 84). */
    public static double[] parse(String coord) {
        // Needs at least four whitespace-separated fields; fewer throw
        // ArrayIndexOutOfBoundsException, and a malformed number throws NumberFormatException.
        String[] parts = coord.trim().split("\\s+");
        int zone = Integer.parseInt(parts[0]);
        char band = Character.toUpperCase(parts[1].charAt(0));
        double easting = Double.parseDouble(parts[2]);
        double northing = Double.parseDouble(parts[3]);
        // Bands before N lie south of the equator, whose northings carry a false 10,000 km.
        if (band < 'N') {
            northing -= 10000000.0;
        }
        // WGS 84 semi-major and semi-minor axes in metres, and the UTM scale factor on the central
        // meridian.
        final double a = 6378137.0, b = 6356752.314247833, k0 = 0.9996;
        final double e2 = 1 - (b * b) / (a * a);
        final double ep2 = e2 / (1 - e2);
        // Easting carries a false 500,000 m at the central meridian, so x is signed metres east or
        // west of it.
        double x = easting - 500000.0;
        double m = northing / k0;
        double mu = m / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
        double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
        double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
                + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
        double sin = Math.sin(phi1), cos = Math.cos(phi1), tan = Math.tan(phi1);
        double n1 = a / Math.sqrt(1 - e2 * sin * sin);
        double t1 = tan * tan;
        double c1 = ep2 * cos * cos;
        double r1 = a * (1 - e2) / Math.pow(1 - e2 * sin * sin, 1.5);
        double d = x / (n1 * k0);
        double lat = phi1 - (n1 * tan / r1) * (d * d / 2
                - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * Math.pow(d, 4) / 24
                + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
        double lng = (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
                + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cos;
        // Central meridian of the zone: zone 33 gives 32 * 6 - 180 + 3 = 15 degrees east.
        double origin = (zone - 1) * 6.0 - 180.0 + 3.0;
        return new double[]{Math.toDegrees(lat), origin + Math.toDegrees(lng)};
    }
}
