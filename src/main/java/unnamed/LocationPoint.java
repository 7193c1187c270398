/*
 * Holds one location sample as a timestamp string plus latitude and longitude, built from an
 * Android Location, convertible to a maps LatLng and rendered as JSON by toString. The no-argument
 * constructor goes through the marker constructor with bit 1 set, which substitutes an empty
 * Location named "NULL"; its time is zero, so the current UTC time is used.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.TimeZone;

public final class LocationPoint {
    public static final Companion Companion = new Companion(null);
    public String timestamp;
    public double latitude;
    public double longitude;

    public LocationPoint() {
        this(null, 1, null);
    }

    public final void setTimestamp(String timestamp) {
        Preconditions4.checkNotNullParameter(timestamp, "<set-?>");
        this.timestamp = timestamp;
    }

    public LocationPoint(Location location) {
        Preconditions4.checkNotNullParameter(location, "location");
        LocationDao.Companion companion = LocationDao.Companion;
        long currentTime = location.getTime();
        // A zero time means the Location carries none, so the current clock reading is taken;
        // getTimeInMillis gives epoch milliseconds whatever the time zone.
        if (currentTime == 0) {
            currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        }
        // The millisecond time is turned into the stored timestamp string by
        // LocationDao.Companion.toSeconds.
        this.timestamp = companion.toSeconds(currentTime);
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    public LocationPoint(Location location, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 0 of the mask marks the location argument as defaulted: i = 1 builds a fresh
        // Location, i = 0 uses the one passed in.
        this((i & 1) != 0 ? new Location("NULL") : location);
    }

    public static final boolean isSameLatLng(LatLng newLatLng, LatLng oldLatLng) {
        return Companion.compareLatLng(newLatLng, oldLatLng);
    }

    public final LatLng toLatLng() {
        return new LatLng(this.latitude, this.longitude);
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final String getTimestamp() {
        return this.timestamp;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        String json = JsonUtils.toJson(this);
        Preconditions4.checkNotNullExpressionValue(json, "toJson(this)");
        return json;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final boolean compareLatLng(LatLng newLatLng, LatLng oldLatLng) {
            Preconditions4.checkNotNullParameter(newLatLng, "newLatlng");
            Preconditions4.checkNotNullParameter(oldLatLng, "oldLatLng");
            // Exact double equality: coordinates that differ by any amount, however tiny, count as
            // different points.
            return newLatLng.latitude == oldLatLng.latitude && newLatLng.longitude == oldLatLng.longitude;
        }

        public Companion() {
        }
    }
}
