package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Great-circle helpers on a sphere of radius 6371009 metres. Inputs are in degrees and all
 * trigonometry is done in radians.
 */
public abstract class SphericalUtil {

    /**
     * @return the angle between two positions in radians.
     */
    public static double computeAngleBetween(LatLng from, LatLng to) {
        return computeCentralAngle(Math.toRadians(from.latitude), Math.toRadians(from.longitude), Math.toRadians(to.latitude), Math.toRadians(to.longitude));
    }

    /**
     * Returns the heading from one LatLng to another LatLng in degrees.
     *
     * @return the heading from {@code (fromLatLng.latitude, fromLatLng.longitude)} to
     * {@code (toLatLng.latitude, toLatLng.longitude)} in the range -180 to 180 degrees. If the from
     * and to positions are identical the initial bearing returned is 0.
     */
    public static double computeHeading(LatLng from, LatLng to) {
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double toLat = Math.toRadians(to.latitude);
        // Only the longitude difference feeds the bearing formula, so this holds the delta rather
        // than the destination longitude.
        double dLng = Math.toRadians(to.longitude) - fromLng;
        // atan2 returns -π..π, and wrap keeps the degree result within -180..180. Identical points
        // give atan2(0, 0), which is 0.
        return MathUtil.wrap(Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(toLat), Math.cos(fromLat) * Math.sin(toLat) - Math.sin(fromLat) * Math.cos(toLat) * Math.cos(dLng))), -180.0D, 180.0D);
    }

    /**
     * Returns the LatLng which lies the given {@code heading} and
     * {@code distance} from the given {@code from} LatLng on a
     * great-circle.
     *
     * @param from     The LatLng from which to start.
     * @param distance The distance to travel.
     * @param heading  The heading in degrees clockwise from north.
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        // Converts metres to an angular distance on the sphere, so distance must be in metres;
        // 6371009 m becomes 1 radian.
        distance /= EARTH_RADIUS;
        heading = Math.toRadians(heading);
        double cosDistance = Math.cos(distance);
        double sinDistance = Math.sin(distance);
        double lat1 = Math.toRadians(from.latitude);
        double lng1 = Math.toRadians(from.longitude);
        double sin_lat1 = Math.sin(lat1);
        double cos_lat1 = Math.cos(lat1);
        double a = cosDistance * sin_lat1 + sinDistance * cos_lat1 * Math.cos(heading);
        double e1 = cosDistance - sin_lat1 * a;
        double e2 = sinDistance * cos_lat1 * Math.sin(heading);
        double lat4 = Math.asin(a);
        // The longitude is the raw sum here. LatLng's constructor normalises it into -180..180.
        double lng4 = lng1 + Math.atan2(e2, e1);
        return new LatLng(Math.toDegrees(lat4), Math.toDegrees(lng4));
    }

    /**
     * Returns the distance between two LatLngs, in meters.
     */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        // The radian angle times the same radius gives metres; 0.001 rad is about 6371 m.
        return computeAngleBetween(from, to) * 6371009.0D;
    }

    /**
     * Earth's radius in metres.
     */
    private static final double EARTH_RADIUS = 6371009.0D;


    /**
     * Takes radians. The haversine form stays accurate for very small separations, and the sign of
     * the longitude delta does not matter.
     */
    public static double computeCentralAngle(double lat1, double lng1, double lat2, double lng2) {
        return MathUtil.arcHav(MathUtil.havDistance(lat1, lat2, lng1 - lng2));
    }
}
