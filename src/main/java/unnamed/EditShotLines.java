package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Draws the shot in play: a line from the last shot to the player (or tee), and the ring of the
 * chosen club's average distance around the last shot. Both go into the marker info, so clearing
 * the info removes them.
 */
public final class EditShotLines {
    private final Builder builder;

    private EditShotLines(Builder builder) {
        this.builder = builder;
    }

    public void draw() {
        Builder b = builder;
        if (b.map == null || b.shotLocation == null) {
            return;
        }
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, b.resources.getDisplayMetrics());
        if (b.userLocation != null) {
            b.info.setPrimaryPolyline(b.map.addPolylineFromOptions(new PolylineOptions()
                    .add(b.shotLocation, b.userLocation).color(b.colors[0]).width(width).zIndex(2f)));
        }
        if (b.clubDistance > 0) {
            b.info.setCircle(b.map.addCircle(new CircleOptions().center(b.shotLocation)
                    .radius(b.clubDistance).strokeColor(b.colors[0]).fillColor(b.colors[1])
                    .strokeWidth(width).zIndex(1f)));
        }
    }

    public static final class Builder {
        private GolfMapController map;
        private Resources resources;
        private MarkerInfo info;
        private LatLng shotLocation;
        private LatLng userLocation;
        private double clubDistance;
        private int[] colors;

        public Builder setMap(GolfMapController map) { this.map = map; return this; }
        public Builder setResources(Resources resources) { this.resources = resources; return this; }
        public Builder setMarkerInfo(MarkerInfo info) { this.info = info; return this; }
        public Builder setShotLocation(LatLng shotLocation) { this.shotLocation = shotLocation; return this; }
        public Builder setUserLocation(LatLng userLocation) { this.userLocation = userLocation; return this; }
        /** The club's average distance in metres. */
        public Builder setClubDistance(double clubDistance) { this.clubDistance = clubDistance; return this; }
        public Builder setColors(int[] colors) { this.colors = colors; return this; }

        public EditShotLines build() {
            return new EditShotLines(this);
        }
    }
}
