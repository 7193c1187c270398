/*
 * Map shape that draws an arc of points, all at one distance from bearing2, spread around the
 * heading from bearing2 toward bearing1. A marker is labelled with that distance. build computes
 * the arc line options, the marker options and the bounds once, then marks the shape as built.
 * Later calls return at once, so the getters hold null until build has run.
 */
package org.melriria.game.data.model;

import android.graphics.Color;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Preconditions4;
import unnamed.RangeUtilsKt;
import unnamed.SphericalUtil;

public final class ArcPolygon extends Polygon {

    private static final long serialVersionUID = 3503146885831914787L;

    public static final Companion Companion = new Companion(null);

    public static final Creator<ArcPolygon> CREATOR = new Creator<ArcPolygon>(ArcPolygon.class);

    private final double distance;
    private final double converter;

    private final LatLng bearing1;
    private final LatLng bearing2;

    private PolylineOptions arcOptions;
    private MarkerOptions markerOptions;

    public ArcPolygon(LatLng bearing1, LatLng bearing2, double distance, double unitMultiplier) {
        super();
        Preconditions4.checkNotNullParameter(bearing1, "bearing1");
        Preconditions4.checkNotNullParameter(bearing2, "bearing2");
        this.bearing1 = bearing1;
        this.bearing2 = bearing2;
        this.distance = distance;

        // Only a unitMultiplier of exactly 1 keeps the distance unscaled. Any other value
        // multiplies it by 0.9144 before it is passed to computeOffset.
        boolean yards = unitMultiplier == 1;
        converter = !yards ? 0.9144 : 1;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    @Override
    public Polygon build() {
        if (isBuild()) {
            return this;
        }

        arcOptions = (new PolylineOptions()).width(2.0F).color(Color.WHITE).zIndex(Type.ARC.getZIndex());
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();

        double oneStep = 2.0D;

        // The heading points from bearing2 to bearing1. Negative headings are shifted by 360 so
        // the base angle is non-negative.
        double baseAngle = SphericalUtil.computeHeading(bearing2, bearing1);

        if (baseAngle < 0.0D) {
            baseAngle += 360;
        }

        LatLng center = null;
        int startAngle = -15;
        // The loop steps startAngle by 2 from -15 until it equals this value. With a last value of
        // 15, that gives the 16 angles -15, -13, …, 15 around the base angle.
        int lastBearing = RangeUtilsKt.lastProgressionValue(-15, 15, (int) oneStep);
        if (-15 <= lastBearing) {
            while (true) {

                double facingAngle = baseAngle + startAngle;
                LatLng newBearing = SphericalUtil.computeOffset(bearing2, distance * converter, facingAngle);

                // The center is the first point, at -15 degrees, not the middle of the arc, and
                // the marker is placed there.
                if (center == null) {
                    center = newBearing;
                }

                if (null != arcOptions) {
                    arcOptions.add(newBearing);
                }

                // Points strictly inside the ±15 range are added twice and the two end points
                // once. For example, the point at -13 appears twice in the line.
                if (java.lang.Math.abs(startAngle) != 15) {
                    if (null != arcOptions) {
                        arcOptions.add(newBearing);
                    }
                }
                bounds.include(newBearing);

                if (startAngle == lastBearing) {
                    break;
                }
                // The compound assignment narrows the double sum back to int, so the angle stays
                // an integer.
                startAngle += oneStep;
            }
        }

        // center is non-null only if the loop ran at least once.
        Preconditions4.checkNotNull(center);
        markerOptions = (new MarkerOptions()).position(center).title(toString()).anchor(0.9F, 0.5F).zIndex(Type.ARC.getZIndex());

        LatLngBounds builtBounds = bounds.build();
        Preconditions4.checkNotNullExpressionValue(builtBounds, "builder.build()");
        setBounds(builtBounds);
        // Marked built only after bounds and options are set, so the early return in build never
        // exposes half-built state.
        setBuild(true);

        return this;

    }

    public final PolylineOptions getArcOptions() {
        return arcOptions;
    }

    public final MarkerOptions getMarkerOptions() {
        return markerOptions;
    }

    public final void setArcOptions(PolylineOptions arcOptions) {
        this.arcOptions = arcOptions;
    }

    public final void setMarkerOptions(MarkerOptions markerOptions) {
        this.markerOptions = markerOptions;
    }

    @Override
    public String toString() {
        // The distance is truncated toward zero and used as the marker title; for example, 150.7
        // becomes "150".
        return String.valueOf((int) distance);
    }
}
