// Stand-in for android-maps-extensions' MarkerOptions (the app's renamed copy of the library is not
// here, and the library itself needs the Play services Maps internals): what a marker added to an
// ExtendedMap starts with.
package unnamed;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerBuilder {
    public final MarkerOptions options = new MarkerOptions();
    public Object data;

    public MarkerBuilder position(LatLng position) { options.position(position); return this; }
    public MarkerBuilder icon(BitmapDescriptor icon) { options.icon(icon); return this; }
    public MarkerBuilder title(String title) { options.title(title); return this; }
    public MarkerBuilder anchor(float u, float v) { options.anchor(u, v); return this; }
    public MarkerBuilder data(Object data) { this.data = data; return this; }
}
