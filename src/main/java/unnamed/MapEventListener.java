/*
 * Callbacks for marker item lifecycle, clicks, selection, map clearing and camera movement, plus a
 * lookup from a Google Maps Marker to a MarkerHandle.
 */
package unnamed;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

public interface MapEventListener {

    void onItemAdded(MarkerItem markerItem);

    void onItemRemoved(MarkerItem markerItem);

    MarkerHandle getMarkerHandle(Marker marker);

    void onItemClicked(MarkerItem markerItem);

    void onItemSelectionChanged(MarkerItem markerItem, boolean selected);

    void onMapCleared();

    void onItemUpdated(MarkerItem markerItem);

    void onCameraChange(CameraPosition cameraPosition);

}
