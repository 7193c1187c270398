/*
 * Declares the GoogleMap operations used for markers, camera moves, listeners and projection as an
 * interface, so callers depend on this type instead of a concrete map. getMap returns a GoogleMap
 * for anything beyond these methods.
 */
package unnamed;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public interface MapController {

    void moveCamera(CameraUpdate cameraUpdate);
    Marker addMarker(MarkerOptions markerOptions);
    void animateCamera(CameraUpdate cameraUpdate);
    void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter infoWindowAdapter);
    void clear();
    void setOnMarkerDragListener(GoogleMap.OnMarkerDragListener onMarkerDragListener);
    void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener onCameraChangeListener);
    void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener onMarkerClickListener);
    CameraPosition getCameraPosition();

    GoogleMap getMap();
    Projection getProjection();
}
