/*
 * Geographic helpers for map code. They convert between LatLng, Location and planar points,
 * measure and offset positions, compute a camera zoom and great-circle midpoints, and build NMEA
 * RMC sentences. Most of the math lives in the nested NmeaGeoMath singleton. findIntersection
 * turns the point collection into planar points and passes a user-to-centroid line, and an
 * optional second line, to chunkedIntersection. That method splits the points into chunks and
 * narrows each hit with bisectIntersection on top of segmentIntersection. gprmcSentence formats
 * UTC time and date and hands them to buildGprmc, which adds the XOR checksum.
 */
package unnamed;

import kotlin.math.MathKt;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.res.Resources;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class MapUtil {
    public static final String TAG = AppUtils.getClassName(MapUtil.class);

    /**
     * Shared instance the static methods use for the LatLng and planar-point conversions.
     */
    public static final MapUtil INSTANCE = new MapUtil();

    /**
     * Builds an NMEA RMC sentence for a position at epoch millis, read in UTC.
     * Each field is zero-padded to two digits, so 9:05:07 gives time "090507.000".
     */
    public static final String gprmcSentence(LatLng latLng, long epoch) {
        Preconditions4.checkNotNullParameter(latLng, "latLng");
        // A UTC calendar makes the time and date fields independent of the device time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(epoch);
        String hours = cal.get(Calendar.HOUR_OF_DAY) > 9 ? new StringBuilder().append(cal.get(Calendar.HOUR_OF_DAY)).toString() : new StringBuilder().append('0').append(cal.get(Calendar.HOUR_OF_DAY)).toString();
        String min = cal.get(Calendar.MINUTE) > 9 ? new StringBuilder().append(cal.get(Calendar.MINUTE)).toString() : new StringBuilder().append('0').append(cal.get(Calendar.MINUTE)).toString();
        String sec = cal.get(Calendar.SECOND) > 9 ? new StringBuilder().append(cal.get(Calendar.SECOND)).toString() : new StringBuilder().append('0').append(cal.get(Calendar.SECOND)).toString();
        String time = new StringBuilder().append(hours).append(min).append(sec).append(".000").toString();
        String day = cal.get(Calendar.DAY_OF_MONTH) > 9 ? new StringBuilder().append(cal.get(Calendar.DAY_OF_MONTH)).toString() : new StringBuilder().append('0').append(cal.get(Calendar.DAY_OF_MONTH)).toString();
        // Calendar months are zero-based, the sentence needs 01-12
        String month = (cal.get(Calendar.MONTH) + 1) > 9 ? new StringBuilder().append(cal.get(Calendar.MONTH) + 1).toString() : new StringBuilder().append('0').append(cal.get(Calendar.MONTH) + 1).toString();
        // Drops the first two digits of the year, leaving the two-digit year that the ddmmyy date
        // field needs.
        String year = String.valueOf(cal.get(Calendar.YEAR)).substring(2);
        Preconditions4.checkNotNullExpressionValue(year, "this as java.lang.String).substring(startIndex)");
        String date = new StringBuilder().append(day).append(month).append(year).toString();
        return GeoMath.INSTANCE.buildGprmc(latLng, time, date);
    }

    /**
     * Latitude becomes x and longitude becomes y. pointToLatLng reverses this, so a value
     * converted one way and back comes out unchanged.
     */
    public final PlanarPoint latLngToPoint(LatLng point) {
        return new PlanarPoint(point.latitude, point.longitude);
    }

    public final LatLng pointToLatLng(PlanarPoint point) {
        return new LatLng(point.getX(), point.getY());
    }

    /**
     * Flat Euclidean distance in degrees, not meters. No earth radius or latitude scaling is
     * applied, so it only ranks points against each other. Points 3 degrees apart in longitude and
     * 4 in latitude give 5.0.
     */
    public static final double distance(LatLng d1, LatLng d2) {
        Preconditions4.checkNotNullParameter(d1, "d1");
        Preconditions4.checkNotNullParameter(d2, "d2");
        double dX = Math.abs(d1.longitude - d2.longitude);
        double dY = Math.abs(d1.latitude - d2.latitude);
        return Math.sqrt(Math.pow(dX, 2.0) + Math.pow(dY, 2.0));
    }

    /**
     * loc holds the user location, the green centroid and an optional line back end, and must have
     * at least two entries because index 1 is read before the try. It returns [start, second
     * intersection], or two (0,0) points when either result is missing.
     */
    public static final LatLng[] findIntersection(LatLng[] loc, List pointCollection) {
        Preconditions4.checkNotNullParameter(loc, "loc");
        Preconditions4.checkNotNullParameter(pointCollection, "pointCollection");
        LatLng startingPoint  = null;
        LatLng intersectionPoint;
        AbstractMap.SimpleEntry<Double, LatLng> shortest  = null;
        AbstractMap.SimpleEntry<Double, LatLng> longest  = null;
        // With only two locations, the second result is preset to (0,0). Being non-null, it skips
        // the search along the second line and the farthest-point fallback, so it is always
        // returned as (0,0).
        if(loc.length < 3) {
            intersectionPoint = new LatLng(0.0, 0.0);
            LatLng userLocation = loc[0];
            LatLng greenCentroid = loc[1];
            Logger4.debug(TAG, "findIntersection - userLocation:" + userLocation + ", greenCentroid:" + greenCentroid, (Throwable)null, 4, (Object)null);
        } else {
            LatLng userLocation = loc[0];
            LatLng greenCentroid = loc[1];
            LatLng lineBackEnd = loc[2];
            Logger4.debug(TAG, "findIntersection - userLocation:" + userLocation + ", greenCentroid:" + greenCentroid + ", lineBackEnd:" + lineBackEnd, (Throwable)null, 4, (Object)null);
            // null marks that the second result must be searched for along the line from the
            // centroid to the back end.
            intersectionPoint = null;
        }

        // intersection of the line from the user location to the green centroid
        LatLng lineIntersection = null;
        try {
            List<PlanarPoint> points = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable)pointCollection, 10));
            for (LatLng coordinate : (Iterable<LatLng>)pointCollection) {
                points.add(INSTANCE.latLngToPoint(coordinate));
            }

            PlanarPoint[] line = new PlanarPoint[2];
            line[0] = INSTANCE.latLngToPoint(loc[0]);
            line[1] = INSTANCE.latLngToPoint(loc[1]);
            // the green line only exists when a line back end is given
            PlanarPoint[] greenLine = loc.length < 3 ? null : new PlanarPoint[]{INSTANCE.latLngToPoint(loc[1]), INSTANCE.latLngToPoint(loc[2])};
            // A divisor of 2 makes the chunk search start with the first half of the collection
            // and then move to smaller chunks.
            PlanarPoint intersection = GeoMath.INSTANCE.chunkedIntersection(line, points, 2);
            if (intersection != null) {
                lineIntersection = INSTANCE.pointToLatLng(intersection);
            }

            if(intersectionPoint == null) {
                PlanarPoint greenIntersection = GeoMath.INSTANCE.chunkedIntersection(greenLine, points, 2);
                intersectionPoint = greenIntersection != null ? INSTANCE.pointToLatLng(greenIntersection) : null;
            }

            // When both hits are found, the start is the hit on the user-to-centroid line.
            if (lineIntersection != null && intersectionPoint != null) {
                startingPoint = lineIntersection;
            } else {
                // The fallback ranks every point by flat distance from the user location. The
                // nearest point replaces a missing user-line hit and the farthest replaces a
                // missing second result. Strict comparisons keep the earlier point on ties.
                Logger4.warn(TAG, "FallBack method for intersection", (Throwable)null, 4, (Object)null);

                for (int i = 0; i < pointCollection.size(); ++i) {
                    LatLng coordinate = (LatLng)pointCollection.get(i);
                    double p = distance(loc[0], coordinate);
                    if (longest == null || p > ((Number)longest.getKey()).doubleValue()) {
                        longest  = new AbstractMap.SimpleEntry(p, coordinate);
                    }

                    if (shortest  == null || p < ((Number)shortest .getKey()).doubleValue()) {
                        shortest  = new AbstractMap.SimpleEntry(p, coordinate);
                    }
                }

                // An existing user-line hit is kept even when only the second result was missing.
                if (lineIntersection == null && shortest  != null) {
                    startingPoint = shortest.getValue();
                } else {
                    startingPoint = lineIntersection;
                }

                if(intersectionPoint == null && longest != null) {
                    intersectionPoint = longest.getValue();
                }
            }
        } catch (Exception e) {
            // On any failure the start falls back to whatever user-line hit was found before the
            // exception; if there was none, the (0,0) pair is returned.
            startingPoint = lineIntersection;
            Logger4.error(TAG, "Handled - AddIntersectionMarker.doInBackground:" + e, (Throwable)e);
        }

        // An empty collection finds no hits and fills no fallback entries, so it also ends here
        // with the (0,0) pair.
        return startingPoint  != null && intersectionPoint != null ? new LatLng[]{startingPoint, intersectionPoint} : new LatLng[]{new LatLng(0.0, 0.0), new LatLng(0.0, 0.0)};
    }

    public static final float calculateZoom(Resources res, LatLngBounds bounds, int mapWidth, int mapHeight) {
        Preconditions4.checkNotNullParameter(res, "res");
        Preconditions4.checkNotNullParameter(bounds, "bounds");
        // The 290 dp padding in pixels is the size that zoomLevel divides the map dimension by.
        float padding = UnitUtils.dipToPx(res, 290.0F);
        LatLng ne = bounds.northeast;
        Preconditions4.checkNotNullExpressionValue(ne, "bounds.northeast");
        LatLng sw = bounds.southwest;
        Preconditions4.checkNotNullExpressionValue(sw, "bounds.southwest");
        // The share of the Mercator height spanned by the bounds.
        double latFraction = (GeoMath.INSTANCE.mercatorY(ne.latitude) - GeoMath.INSTANCE.mercatorY(sw.latitude)) / Math.PI;
        double lngDiff = ne.longitude - sw.longitude;
        // Handles bounds that cross the antimeridian. With ne at -170 and sw at 170, the
        // difference is -340, which becomes 20, giving 20/360.
        double lngFraction = (lngDiff < 0.0D ? lngDiff + 360.0 : lngDiff) / 360.0;
        float latZoom = GeoMath.INSTANCE.zoomLevel(mapHeight, padding, latFraction);
        float lngZoom = GeoMath.INSTANCE.zoomLevel(mapWidth, padding, lngFraction);
        // The same fractions are also evaluated with width and height swapped. Each pair is
        // limited to its smaller zoom and to 21, and the larger of the two pairs is returned.
        float latZoom2 = GeoMath.INSTANCE.zoomLevel(mapWidth, padding, latFraction);
        float lngZoom2 = GeoMath.INSTANCE.zoomLevel(mapHeight, padding, lngFraction);
        return Math.max(Math.min(Math.min(latZoom, lngZoom), 21.0F), Math.min(Math.min(latZoom2, lngZoom2), 21.0F));
    }

    /**
     * Get the midpoint of a great-circle between two points
     *
     * @return the midpoint point at a great-circle
     */
    public static final LatLng greatCircleMidpoint(LatLng startPoint, LatLng endPoint) {
        Preconditions4.checkNotNullParameter(startPoint, "startPoint");
        Preconditions4.checkNotNullParameter(endPoint, "endPoint");
        // Bx and By are the end point's unit vector measured against the start's meridian. Adding
        // them to the start's vector gives the midpoint direction.
        double Bx = Math.cos(Math.toRadians(endPoint.latitude)) * Math.cos(Math.toRadians(endPoint.longitude - startPoint.longitude));
        double By = Math.cos(Math.toRadians(endPoint.latitude)) * Math.sin(Math.toRadians(endPoint.longitude - startPoint.longitude));
        double lat = Math.atan2(Math.sin(Math.toRadians(startPoint.latitude)) + Math.sin(Math.toRadians(endPoint.latitude)), Math.sqrt((Math.cos(Math.toRadians(startPoint.latitude)) + Bx) * (Math.cos(Math.toRadians(startPoint.latitude)) + Bx) + By * By));
        double lng = Math.toRadians(startPoint.longitude) + Math.atan2(By, Math.cos(Math.toRadians(startPoint.latitude)) + Bx);
        return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
    }

    /**
     * Uses the same formula as greatCircleMidpoint but converts each angle to radians only once,
     * so the results match. For example, (0,0) and (0,90) give Bx 0, By 1, latitude atan2(0,
     * sqrt(2)) = 0 and longitude atan2(1, 1) = 45, so the midpoint is (0,45).
     */
    public static final LatLng greatCircleMidpointCached(LatLng latLng1, LatLng latLng2) {
        Preconditions4.checkNotNullParameter(latLng1, "latLng1");
        Preconditions4.checkNotNullParameter(latLng2, "latLng2");
        double longDiff = Math.toRadians(latLng2.longitude - latLng1.longitude);
        double lat1Rad = Math.toRadians(latLng1.latitude);
        double lat2Rad = Math.toRadians(latLng2.latitude);
        double long1Rad = Math.toRadians(latLng1.longitude);
        double Bx = Math.cos(lat2Rad) * Math.cos(longDiff);
        double By = Math.cos(lat2Rad) * Math.sin(longDiff);
        double lat = Math.atan2(Math.sin(lat1Rad) + Math.sin(lat2Rad), Math.sqrt((Math.cos(lat1Rad) + Bx) * (Math.cos(lat1Rad) + Bx) + By * By));
        double lng = long1Rad + Math.atan2(By, Math.cos(lat1Rad) + Bx);
        return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
    }

    /**
     * Moves an existing Long lat by a specific amount
     *
     * @param north meters to move northwards
     * @param east meters to move eastwards
     */
    public static final LatLng offsetByMeters(LatLng startLL, double north, double east) {
        Preconditions4.checkNotNullParameter(startLL, "startLL");
        // Degrees of longitude per meter grow as 1/cos(latitude), so the east offset is scaled at
        // the start latitude and becomes very large near the poles.
        double lngOffset = GeoMath.INSTANCE.metersToLongitude(east, startLL.latitude);
        double latOffset = GeoMath.INSTANCE.metersToLatitude(north);
        return new LatLng(startLL.latitude + latOffset, startLL.longitude + lngOffset);
    }

    public static final LatLng locationToLatLng(Location location) {
        Preconditions4.checkNotNullParameter(location, "location");
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static final Location toLocation(LatLng latLng, String provider) {
        Preconditions4.checkNotNullParameter(latLng, "latLng");
        Preconditions4.checkNotNullParameter(provider, "provider");
        // Only latitude and longitude are set; every other field keeps Location's default.
        Location location = new Location(provider);
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    public static final String getTag() {
        return TAG;
    }

    public static abstract class GeoMath {
        /**
         * Single NmeaGeoMath instance that MapUtil reaches the geo math through.
         */
        public static final MapUtil.GeoMath.NmeaGeoMath INSTANCE = new MapUtil.GeoMath.NmeaGeoMath((DefaultConstructorMarker)null);

        public static final class NmeaGeoMath {
            // Mercator y of a latitude in degrees, clamped to [-PI, PI] before halving
            public final double mercatorY(double lat) {
                double y = Math.sin(lat * Math.PI / 180.0);
                y = Math.log((1.0D + y) / (1.0D - y));
                // At latitude 90 the sine is 1 and the log is infinite. The clamp turns that into
                // PI, so results stay within [-PI/2, PI/2].
                y = Math.max(Math.min(y / 2.0, Math.PI), -Math.PI);

                return y / 2.0;
            }

            public final double metersToLatitude(double dMeters) {
                // Meters to degrees on a sphere of radius 6366198 m. About 111111 m (6366198 × PI
                // / 180) gives 1 degree.
                return Math.toDegrees(dMeters / 6366198.0D);
            }

            public final double metersToLongitude(double dMeters, double atLatitude) {
                return Math.toDegrees(dMeters / (6366198.0D * Math.cos(Math.toRadians(atLatitude))));
            }

            // log2 of the ratio between the map size and the padded bounds fraction
            public final float zoomLevel(int mapPx, float bounds, double fraction) {
                // 0.6931... is ln 2. A 1024 px map with 256 px padding and fraction 1 gives
                // log2(4) = 2. A fraction of 0 gives an infinite zoom.
                return (float) (Math.log((double) mapPx / bounds / fraction) / 0.69314718055994529d);
            }

            public final PlanarPoint addPoints(PlanarPoint a, PlanarPoint b) {
                return new PlanarPoint(a.getX() + b.getX(), a.getY() + b.getY());
            }

            public final PlanarPoint subtractPoints(PlanarPoint a, PlanarPoint b) {
                return new PlanarPoint(a.getX() - b.getX(), a.getY() - b.getY());
            }

            public final PlanarPoint scalePoint(PlanarPoint A, double k) {
                return new PlanarPoint(A.getX() * k, A.getY() * k);
            }

            /**
             * The z component of the 3D cross product. It is zero for parallel or zero-length
             * vectors, and its sign tells which side b lies on relative to a.
             */
            public final double crossProduct(PlanarPoint a, PlanarPoint b) {
                return a.getX() * b.getY() - b.getX() * a.getY();
            }

            public final boolean isSamePoint(PlanarPoint a, PlanarPoint b) {
                // Exact double equality, so points that differ by any rounding count as distinct.
                return (a.getX() == b.getX()) && (a.getY() == b.getY());
            }

            /**
             * Finds the intersection point between the segments (p, p2) and (p3, p4).
             *
             * @param p  position of the first vertex of the first line
             * @param p2 position of the second vertex of the first line
             * @param p3 position of the first vertex of the second line
             * @param p4 position of the second vertex of the second line
             * @return  returns the intersection point or null if there is no intersection point
             **/
            public final PlanarPoint segmentIntersection(PlanarPoint p, PlanarPoint p2, PlanarPoint p3, PlanarPoint p4) {
                if ((isSamePoint(p, p2)) || (isSamePoint(p3, p4))) { //position of the first/second point is the same point as the second/first point
                    return null;
                }
                PlanarPoint p2_sub_p = subtractPoints(p2, p);
                PlanarPoint p4_sub_p3 = subtractPoints(p4, p3);
                //Solve for t1 and t2 (the scalar to be multiplied by the vector)
                double cross = crossProduct(p2_sub_p, p4_sub_p3);
                // Collinear overlapping segments also have a zero cross product, so they return
                // null as well.
                if (cross == 0) {
                    //the segments are parallel
                    Logger4.info(MapUtil.getTag(), "cross == 0.0", (Throwable)null, 4, (Object)null);
                    return null;
                }
                PlanarPoint p3_sub_p = subtractPoints(p3, p);
                // t1 and t2 are the fractions along each segment. For (0,0)-(2,2) against
                // (0,2)-(2,0): cross = -8, p3 - p = (0,2), t1 = -4/-8 = 0.5 and t2 = 0.5, giving
                // the point (1,1). Endpoints count, since the range checks are inclusive.
                double t1 = crossProduct(p3_sub_p, p4_sub_p3) / cross;
                double t2 = crossProduct(p3_sub_p, p2_sub_p) / cross;
                //t1 must be in the range [0.0, 1.0] or the intersection point is outside of the first line
                //t2 must be in the range [0.0, 1.0] or the intersection point is outside of the second line
                if ((0 <= t1 && t1 <= 1) && (0 <= t2 && t2 <= 1)) {
                    return addPoints(p, scalePoint(subtractPoints(p2, p), t1));
                } else {
                    return null;
                }
            }

            /**
             * Narrows a hit using chords. The line is tested against the chord from the first
             * point to the middle point, then against the chord from the middle point to the last.
             * The half whose chord is crossed is searched again, sharing the middle point, until
             * two points remain and the test runs on a real edge. For five points the middle index
             * is 2, so the halves are points 0-2 and 2-4.
             */
            public final PlanarPoint bisectIntersection(PlanarPoint[] line, List points) {
                PlanarPoint point;
                Preconditions4.checkNotNullParameter(line, "line");
                Preconditions4.checkNotNullParameter(points, "points");
                int bisectIndex = points.size() / 2;
                PlanarPoint bisector = (PlanarPoint)points.get(bisectIndex);
                point = segmentIntersection(line[0], line[1], (PlanarPoint)points.get(0), bisector);
                if (point != null) {
                    if (points.size() > 2) {
                        point = MapUtil.GeoMath.INSTANCE.bisectIntersection(line, points.subList(0, bisectIndex + 1));
                    }
                    return point;
                }
                if (points.size() > 2) {
                    point = segmentIntersection(line[0], line[1], bisector, (PlanarPoint)points.get(points.size() - 1));
                    if (point != null) {
                        return points.size() > 2 ? MapUtil.GeoMath.INSTANCE.bisectIntersection(line, points.subList(bisectIndex, points.size())) : point;
                    }
                }
                return null;
            }

            public final PlanarPoint chunkedIntersection(PlanarPoint[] line, List points, int dvr) {
                Preconditions4.checkNotNullParameter(line, "line");
                Preconditions4.checkNotNullParameter(points, "points");
                // Chunk width is the point count divided by dvr, but never less than 1.
                int ranged = points.size() / dvr;
                if (points.size() / dvr < 1) {
                    ranged = 1;
                }

                for (int i = 0; i + ranged <= points.size(); i += ranged) {
                    // The last chunk ends on the last point. When i + ranged equals the size, the
                    // end index is pulled back by one. If that leaves a chunk of one point,
                    // segmentIntersection rejects it as a single point.
                    int next = i + ranged >= points.size() ? points.size() - 1 :
                            i + ranged;

                    // test outer segments
                    PlanarPoint segment = segmentIntersection(line[0], line[1], (PlanarPoint)points.get(i), (PlanarPoint)points.get(next));

                    if (segment != null) {
                        PlanarPoint bisected = null;
                        // With two points or fewer, the chord is the only edge, so no bisection is
                        // needed.
                        if (points.size() <= 2)
                        {
                            return segment;
                        }

                        // bisection
                        bisected = MapUtil.GeoMath.INSTANCE.bisectIntersection(line, points.subList(i, next + 1));

                        if (bisected != null)
                        {
                            return bisected;
                        }
                    }

                    // At dvr 2 only the first chunk is tried before moving on to dvr 3, unless
                    // three points leave no dvr 3 pass.
                    if (dvr == 2 && points.size() > 3)
                    {
                        break;
                    }
                }

                // Each pass shrinks the chunks until dvr exceeds half the count. With 10 points,
                // dvr 2 tests only chord 0-5. dvr 3 tests chords 0-3, 3-6 and 6-9. dvr 6 tests
                // every single edge, and then the search ends with null.
                if (dvr > points.size() / 2)
                {
                    return null;
                }

                return chunkedIntersection(line, points, dvr + 1);
            }

            /**
             * Packs decimal degrees into NMEA ddmm.mmmm as one number. 12.5 gives 12 × 100 + 0.5 ×
             * 60 = 1230.0. The sign is kept, so -12.5 gives -1230.0.
             */
            public final double toDegreesMinutes(double degrees) {
                boolean isNegative = false;
                if (degrees < 0.0D) {
                    degrees = Math.abs(degrees);
                    isNegative = true;
                }

                degrees = Math.floor(degrees) * 100.0D + degrees % 1.0D * 60.0D;
                return isNegative ? degrees * -1.0D : degrees;
            }

            public final String formatLatitude(double latDegreesMinutes) {
                String formatted;
                // Zero falls to S here but to E in formatLongitude.
                if(latDegreesMinutes > 0.0) {
                    Double value = Math.abs(latDegreesMinutes);
                    formatted = value + ",N";
                } else {
                    Double value = Math.abs(latDegreesMinutes);
                    formatted = value + ",S";
                }

                return formatted;
            }

            public final String formatLongitude(double lonDegreesMinutes) {
                String formatted;
                if(lonDegreesMinutes < 0.0) {
                    Double value = Math.abs(lonDegreesMinutes);
                    formatted = value + ",W";
                } else {
                    Double value = Math.abs(lonDegreesMinutes);
                    formatted = value + ",E";
                }

                return formatted;
            }

            public final String buildGprmc(LatLng degreesLatLng, String time, String date) {
                Preconditions4.checkNotNullParameter(degreesLatLng, "latLng");
                Preconditions4.checkNotNullParameter(time, "time");
                Preconditions4.checkNotNullParameter(date, "date");
                double degreesMinutesLatitude = this.toDegreesMinutes(degreesLatLng.latitude);
                double degreesMinutesLongitude = this.toDegreesMinutes(degreesLatLng.longitude);
                double multiplierValue = 10000.0;
                // Rounds to four decimals through an int. 1230.123456 becomes 12301234.56, then
                // 12301235, then 1230.1235. The largest magnitude, 18000 × 10000, still fits in an
                // int.
                double sdLatMinutes = MathKt.roundToInt(degreesMinutesLatitude * multiplierValue) / multiplierValue;
                double sdLngMinutes = MathKt.roundToInt(degreesMinutesLongitude * multiplierValue) / multiplierValue;
                // The fixed fields are status A, speed 0.00, course 00.00, two empty variation
                // fields and mode A. The trailing "*89" is cut off by the next steps and replaced
                // by the computed checksum.
                String sentence = "$GPRMC," + time + ",A," + this.formatLatitude(sdLatMinutes) + "," + this.formatLongitude(sdLngMinutes) + ",0.00,00.00," + date + ",,,A" + "*89";
                String suffix = sentence.substring(sentence.indexOf("*"));
                Preconditions4.checkNotNullExpressionValue(suffix, "this as java.lang.String).substring(startIndex)");
                // Removes the '*' tail and the '$', leaving only the characters the checksum
                // covers.
                String data = sentence.replace(suffix, "").replace("$", "");
                int checksum = 0;
                int i = 0;

                // NMEA checksum: XOR of all characters between '$' and '*'
                for(int length = data.length(); i < length; ++i) {
                    char c = data.charAt(i);
                    checksum ^= c;
                }

                String checksumStr = Integer.toHexString(checksum);
                Preconditions4.checkNotNullExpressionValue(checksumStr, "toHexString(checksum)");
                Locale locale = Locale.US;
                Preconditions4.checkNotNullExpressionValue(locale, "US");
                String upperChecksum = checksumStr.toUpperCase(locale);
                Preconditions4.checkNotNullExpressionValue(upperChecksum, "this as java.lang.String).toUpperCase(locale)");
                // The checksum is upper-cased and padded to two hex digits, so 0xA becomes "0A".
                // The sentence ends with a newline.
                return "$" + data + "*" + (upperChecksum.length() < 2 ? "0" + upperChecksum : upperChecksum) + "\n";
            }

            public NmeaGeoMath() {
            }

            /**
             * Delegates to the no-argument constructor; the INSTANCE initializer calls this form.
             */
            public NmeaGeoMath(DefaultConstructorMarker marker) {
                this();
            }
        }
    }
}
