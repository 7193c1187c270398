/*
 * Base for map lines: subclasses build PolylineOptions from a Context, and the Polyline field,
 * null until set, is kept through the final accessors.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public abstract class PolylineHolder {
    public Polyline polyline;

    public final Polyline getPolyline() {
        return this.polyline;
    }

    public abstract PolylineOptions buildOptions(Context context);

    public final void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }
}
