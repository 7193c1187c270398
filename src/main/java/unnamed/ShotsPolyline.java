package unnamed;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** The white line through a hole's putts, from the pin back along the shots. */
public final class ShotsPolyline extends PolylineHolder {
    private final List<LatLng> points = new ArrayList<>();

    public List<LatLng> points() {
        return points;
    }

    /** Draws the line again through the current points, once it is on the map. */
    public void refresh() {
        if (getPolyline() != null) {
            getPolyline().setPoints(points);
        }
    }

    @Override
    public PolylineOptions buildOptions(Context context) {
        float width = DpDimension.Companion.toPixels(2f);
        return new PolylineOptions().addAll(points).color(Color.WHITE).width(width).zIndex(1f);
    }
}
