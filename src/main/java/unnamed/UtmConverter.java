package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * The UTM (Universal Transverse Mercator) system is a coordinate system for giving locations on the
 * surface of the Earth.
 * <ul>
 * <li>Meridians are vertical lines along the sides and the middle of each zone</li>
 * <li>Lines of latitude are horizontal, running west-east</li>
 * <li>The central meridian for each 6&deg; wide zone is given a false easting of 500,000 metres</li>
 * <li>The North hemisphere is given a zero northing, while the Southern hemisphere is given a false
 * northing of 10,000,000 metres</li>
 * </ul>
 */
public abstract class UtmConverter {

    /** Letters used to name the latitude bands of UTM */
    public static final char[] latitudeBands = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

    /**
     * Calculates the UTM coordinates for a given point
     * 
     * @param lat
     *            the latitude
     * @param lng
     *            the longitude
     * @return UtmCoordinate corresponding to the lat, lon pair
     */
    public static UtmCoordinate latLngToUtm(final double lat, final double lng) {
        // Constants
        final double a = 6378137.0; // equatorial radius
        final double b = 6356752.314247833; // polar radius
        // First eccentricity of the ellipsoid; eprime below is the second eccentricity already
        // squared, e²/(1 − e²).
        final double e = Math.sqrt(1.0 - Math.pow(b, 2) / Math.pow(a, 2));
        final double eprime = e * e / (1.0 - Math.pow(e, 2));
        final double k0 = 0.9996;

        // Convert angle to radians
        double latRad = lat * Math.PI / 180.0;
        double lngRad = lng * Math.PI / 180.0;

        // Find zone and convert angles to radians
        double lngZone = Math.floor((lng + 180.0) / 6.0) + 1.0;
        // Central meridian of the zone. For example, lng = 10 gives zone floor(190 / 6) + 1 = 32,
        // whose origin is 31 * 6 + 3 − 180 = 9°.
        double lngRadOrigin = ((lngZone - 1.0) * 6.0 + 3.0 - 180.0) * Math.PI / 180.0; // +3° puts
                                                                                        // origin
                                                                                        // in
                                                                                        // middle
                                                                                        // of zone,
                                                                                        // in
                                                                                        // radians

        double latZone = 0.0;
        // latZone is an index into latitudeBands. For example, lat = 10 gives floor(90 / 8) + 2 =
        // 13, which is 'P'. Latitudes below −80 keep index 0 ('A').
        if (lat >= -80.0 && lat < 72.0) {
            latZone = Math.floor((lat + 80.0) / 8.0) + 2.0;
        } else if (lat >= 72.0 && lat < 84.0) {
            // Index 21 ('X') covers the 12° band from 72 to 84.
            latZone = 21.0;
        } else if (lat >= 84.0) {
            // Index 23 ('Z') is the last array slot, so latBand can never run past the array.
            latZone = 23.0;
        }

        // Calculate at values that get used a lot...
        double N = a / Math.sqrt(1.0 - Math.pow(e * Math.sin(latRad), 2.0));
        double T = Math.pow(Math.tan(latRad), 2.0);
        double C = eprime * Math.pow(Math.cos(latRad), 2.0);
        // Longitude offset from the central meridian, in radians, scaled by cos(lat).
        double A = Math.cos(latRad) * (lngRad - lngRadOrigin);

        // Calculate M
        double M = a
                * (((1.0 - (Math.pow(e, 2) / 4.0) - (3.0 * Math.pow(e, 4) / 64.0) - ((5.0 * Math
                        .pow(e, 6)) / 256.0)) * latRad)
                        - (((3.0 * Math.pow(e, 2) / 8.0) + (3.0 * Math.pow(e, 4) / 32.0) + (45.0 * Math
                                .pow(e, 6) / 1024.0)) * Math.sin(2.0 * latRad))
                        + (((15.0 * Math.pow(e, 4) / 256.0) + (45.0 * Math.pow(e, 6) / 1024.0)) * Math
                                .sin(4.0 * latRad)) - (((35.0 * Math.pow(e, 6) / 3072.0) * Math
                        .sin(6.0 * latRad))));

        // Calculate easting
        double easting = (k0 * N
                * A
                * (1.0 + (Math.pow(A, 2) / 6.0 * (1.0 - T + C) + (Math.pow(A, 4) / 120.0 * (5.0 - 18.0
                        * T + Math.pow(T, 2) + 72.0 * C - 58.0 * eprime)))) + 500000.0);

        // Calculate northing
        double northing = (k0 * (M + N
                * Math.tan(latRad)
                * (Math.pow(A, 2)
                        / 2.0 + (Math.pow(A, 4) / 24.0 * (5.0 - T + 9.0 * C + 4.0 * C * C) + (Math
                        .pow(A, 6) / 720.0 * (61.0 - 58.0 * T + Math.pow(T, 2) + 600.0 * C - 330.0 * eprime)))) ));

        // Adjust northing for southern hemispher
        if (northing < 0.0) {
            // A negative northing only arises south of the equator, so the 10,000,000 m false
            // northing is applied there alone.
            northing += 10000000.0;
        }

        // With lng in [−180, 180), the zone falls in 1..60. For example, lng = 179.9 gives zone
        // 60.
        final int zone = (int) lngZone;
        final int latBand = (int) latZone;

        return new UtmCoordinate(zone, latitudeBands[latBand], easting, northing);
    }

    /**
     * 
     * Converts from geographic latitude and longitude (in degrees) to a Universal Transverse
     * Mercator grid reference
     * 
     * @param latLng
     *            geographical coordinates
     * @return utm
     */
    public static UtmCoordinate toUtm(final LatLng latLng) {
        // latLngToUtm does no range check of its own, so this call must come first.
        checkLatLng(latLng.latitude, latLng.longitude);
        return latLngToUtm(latLng.latitude, latLng.longitude);
    }

    /**
     * Throws if the latitude is outside [-90,90] or the longitude outside [-180,180)
     */
    public static void checkLatLng(final double lat, final double lng) {
        // The upper longitude bound is exclusive because lng = 180 would compute zone 61.
        if (lat < -90 || lat > 90 || lng < -180 || lng >= 180) {
            throw new IllegalArgumentException("Legal ranges: latitude [-90,90], longitude [-180,180).");
        }
    }

}
