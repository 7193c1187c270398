// Stand-in for android-maps-extensions' GoogleMap (the app's renamed copy of the library is not
// here, and the library itself needs the Play services Maps internals): it keeps the markers added
// to it and shows them on the Google Maps stand-in, grouping those that fall in one grid cell of
// the screen into a cluster marker whose icon the clustering settings draw. Groups are made again
// whenever the camera settles.
package unnamed;

import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExtendedMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(MarkerHandle marker);
    }

    private final GoogleMap map;
    private final List<Handle> markers = new ArrayList<>();
    private final Map<Marker, MarkerHandle> shown = new HashMap<>();
    private ClusteringSettings clustering = new ClusteringSettings().enabled(false);
    private MarkerHandle selected;

    public ExtendedMap(GoogleMap map) {
        this.map = map;
        map.setOnCameraIdleListener(this::refresh);
    }

    public GoogleMap getMap() {
        return map;
    }

    public MarkerHandle addMarker(MarkerOptions options) {
        Handle handle = new Handle(options);
        markers.add(handle);
        refresh();
        return handle;
    }

    public void clear() {
        map.clear();
        markers.clear();
        shown.clear();
        selected = null;
    }

    public void setClustering(ClusteringSettings settings) {
        clustering = settings;
        refresh();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(marker -> {
            selected = shown.get(marker);
            return listener != null && selected != null && listener.onMarkerClick(selected);
        });
    }

    public MarkerHandle getSelectedMarker() {
        return selected;
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        map.animateCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    /** Takes the shown markers off the map and puts the visible ones back, grouped by grid cell. */
    private void refresh() {
        for (Marker marker : shown.keySet()) {
            marker.remove();
        }
        shown.clear();
        Map<Long, List<Handle>> cells = new LinkedHashMap<>();
        for (Handle handle : markers) {
            if (!handle.visible) {
                continue;
            }
            long key = handle.hashCode();
            if (clustering.enabled && clustering.iconDataProvider != null && clustering.clusterSize > 0) {
                Point p = map.getProjection().toScreenLocation(handle.getPosition());
                key = ((long) Math.floor(p.x / clustering.clusterSize) << 32) ^ (long) Math.floor(p.y / clustering.clusterSize);
            }
            cells.computeIfAbsent(key, k -> new ArrayList<>()).add(handle);
        }
        for (List<Handle> cell : cells.values()) {
            if (cell.size() == 1) {
                Handle handle = cell.get(0);
                shown.put(map.addMarker(handle.options), handle);
            } else {
                Cluster cluster = new Cluster(cell);
                Result look = clustering.iconDataProvider.convert(cell);
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                if (look != null) {
                    options.icon(look.icon).anchor(look.anchorU, look.anchorV);
                }
                cluster.marker = map.addMarker(options);
                shown.put(cluster.marker, cluster);
            }
        }
    }

    /** A marker as added. */
    private class Handle implements MarkerHandle {
        final MarkerOptions options;
        boolean visible;

        Handle(MarkerOptions options) {
            this.options = options;
            visible = options.isVisible();
        }

        @Override public void clear() { visible = false; markers.remove(this); refresh(); }
        /**
         * Any data given to a marker is dropped, so this always answers null, unlike
         * android-maps-extensions, whose markers give back the object set through their data.
         */
        @Override public Object getData() { return null; }
        @Override public List<MarkerHandle> getPoints() { return Collections.emptyList(); }
        @Override public LatLng getPosition() { return options.getPosition(); }
        @Override public String getTitle() { return options.getTitle(); }
        @Override public boolean isDraggable() { return options.isDraggable(); }
        @Override public boolean isVisible() { return visible; }
    }

    /** The marker that stands for a group: no title, its markers as points, at their centre. */
    private class Cluster implements MarkerHandle {
        final List<Handle> members;
        Marker marker;

        Cluster(List<Handle> members) {
            this.members = members;
        }

        @Override public void clear() { if (marker != null) marker.remove(); shown.remove(marker); }
        @Override public Object getData() { return null; }
        @Override public List<MarkerHandle> getPoints() { return new ArrayList<>(members); }
        @Override public String getTitle() { return null; }
        @Override public boolean isDraggable() { return false; }
        @Override public boolean isVisible() { return true; }

        @Override
        public LatLng getPosition() {
            double lat = 0, lng = 0;
            for (Handle h : members) {
                lat += h.getPosition().latitude;
                lng += h.getPosition().longitude;
            }
            return new LatLng(lat / members.size(), lng / members.size());
        }
    }
}
