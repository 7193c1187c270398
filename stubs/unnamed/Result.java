// Stand-in for android-maps-extensions' ClusterOptions (see ExtendedMap): the icon and anchor that a
// ListConverter gives a cluster of markers.
package unnamed;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class Result {
    public BitmapDescriptor icon;
    public float anchorU = 0.5f, anchorV = 1f;

    public Result icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public Result anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
}
