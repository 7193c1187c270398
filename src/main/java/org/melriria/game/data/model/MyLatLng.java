/*
 * Stores a latitude/longitude pair as two final doubles in a Serializable class, and rebuilds the
 * Maps LatLng from them only when it is asked for.
 */
package org.melriria.game.data.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Preconditions4;

public final class MyLatLng implements Serializable {
    private static final long serialVersionUID = 9749892689801L;
    public static final Companion Companion = new Companion(null);

    /**
     * Transient, so serialization writes only the two doubles. After deserialization this field is
     * null until getLatLng rebuilds it.
     */
    private transient LatLng latLng;
    private final double latitude;
    private final double longitude;

    public MyLatLng(LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
        Preconditions4.checkParameterNotNull(latLng, "latLng");
    }

    public MyLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Builds the LatLng from the stored doubles on the first call and caches it, so later calls
     * return that same instance.
     */
    public final LatLng getLatLng() {
        if (this.latLng == null) {
            this.latLng = new LatLng(this.latitude, this.longitude);
        }
        LatLng latLng = this.latLng;
        Preconditions4.checkNotNull(latLng);
        return latLng;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
            super();
        }
    }
}
