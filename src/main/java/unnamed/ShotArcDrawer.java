package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a shot's flight as an arc from where it was hit to where it landed, bulging towards the
 * top of the screen (the map's bearing). The arc goes into the marker info, so clearing the info
 * removes it.
 */
public final class ShotArcDrawer {
    private static final int POINTS = 16;

    private final Builder builder;

    private ShotArcDrawer(Builder builder) {
        this.builder = builder;
    }

    /** The arc's points: the chord with a sideways bulge of a sixth of its length at the middle. */
    static List<LatLng> arcPoints(LatLng start, LatLng end, double bearing) {
        double length = SphericalUtil.computeDistanceBetween(start, end);
        double heading = SphericalUtil.computeHeading(start, end);
        double relative = ((heading - bearing) % 360 + 360) % 360;
        double side = relative < 180 ? heading - 90 : heading + 90;
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i <= POINTS; i++) {
            double t = (double) i / POINTS;
            LatLng onChord = SphericalUtil.computeOffset(start, length * t, heading);
            points.add(SphericalUtil.computeOffset(onChord, length / 6 * 4 * t * (1 - t), side));
        }
        return points;
    }

    public void draw() {
        Builder b = builder;
        if (b.map == null || b.start == null || b.end == null) {
            return;
        }
        List<LatLng> points = arcPoints(b.start, b.end, b.bearing);
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, b.resources.getDisplayMetrics());
        // A wide translucent band under the solid line.
        b.info.setSecondaryPolyline(b.map.addPolylineFromOptions(new PolylineOptions().addAll(points)
                .color(b.colors[1]).width(width * 3).zIndex(1f)));
        b.info.setPrimaryPolyline(b.map.addPolylineFromOptions(new PolylineOptions().addAll(points)
                .color(b.colors[0]).width(width).zIndex(2f)));
    }

    public static final class Builder {
        private GolfMapController map;
        private Resources resources;
        private MarkerInfo info;
        private LatLng start;
        private LatLng end;
        private double bearing;
        private int[] colors;

        public Builder setMap(GolfMapController map) { this.map = map; return this; }
        public Builder setResources(Resources resources) { this.resources = resources; return this; }
        public Builder setMarkerInfo(MarkerInfo info) { this.info = info; return this; }
        public Builder setStart(LatLng start) { this.start = start; return this; }
        public Builder setEnd(LatLng end) { this.end = end; return this; }
        public Builder setBearing(double bearing) { this.bearing = bearing; return this; }
        public Builder setColors(int[] colors) { this.colors = colors; return this; }

        public ShotArcDrawer build() {
            return new ShotArcDrawer(this);
        }
    }
}
