/*
 * Adapts a GoogleMap to the MapController interface. Each call is passed straight to the wrapped
 * map, so code written against MapController drives a real map, and getMap hands out the map
 * itself when the full API is needed.
 */
package unnamed;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMapWrapper implements MapController {

    /**
     * The field is public and not final, so it can be swapped. Every forwarding method reads it at
     * call time and so reaches whichever map is current.
     */
    public GoogleMap map;

    public GoogleMapWrapper(GoogleMap map) {
        this.map = map;
    }

    /**
     * The forwarding methods are final, so a subclass cannot alter them.
     */
    @Override
    public final void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
    }

    @Override
    public final Marker addMarker(MarkerOptions options) {
        return map.addMarker(options);
    }

    @Override
    public final void animateCamera(CameraUpdate update) {
        map.animateCamera(update);
    }

    @Override
    public final void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
        map.setInfoWindowAdapter(adapter);
    }

    @Override
    public final void clear() {
        map.clear();
    }

    @Override
    public final void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener listener) {
        map.setOnCameraChangeListener(listener);
    }

    @Override
    public final void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(listener);
    }

    @Override
    public final void setOnMarkerDragListener(GoogleMap.OnMarkerDragListener listener) {
        map.setOnMarkerDragListener(listener);
    }

    @Override
    public final Projection getProjection() {
        // A new projection on each call. A map projection is a snapshot and does not follow later
        // camera moves.
        return map.getProjection();
    }

    @Override
    public final CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    /**
     * This is the only override left open to subclasses. Overriding it does not redirect the other
     * methods, which read the field directly.
     */
    @Override
    public GoogleMap getMap() {
        return map;
    }
}
