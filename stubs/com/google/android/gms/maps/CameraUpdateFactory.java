// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// makes camera changes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(map -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(map -> new CameraPosition.Builder(map.getCameraPosition()).target(target).build());
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(map -> new CameraPosition.Builder(map.getCameraPosition()).target(target).zoom(zoom).build());
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(zoom).build());
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(map -> new CameraPosition.Builder(map.getCameraPosition())
                .zoom(map.getCameraPosition().zoom + amount).build());
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    /** Fits the bounds into the map view, padding pixels in from each edge, looking north. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Before layout, the map's size falls back to the screen size, so this stub fits anyway.
        // The real map throws IllegalStateException for this update until the map has been laid
        // out.
        return new CameraUpdate(map -> fit(bounds, map.viewWidth(), map.viewHeight(), padding, map.density()));
    }

    /** Fits the bounds into an area of the given size, padding pixels in from each edge, looking north. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(map -> fit(bounds, width, height, padding, map.density()));
    }

    /**
     * Padding set through GoogleMap.setPadding plays no part in this fit, unlike the real map,
     * which fits the bounds inside that padding.
     */
    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0.");
        }
        double spanX = Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude);
        if (spanX < 0) spanX += 1.0;
        double spanY = Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude);
        double tile = 256.0 * density;
        double scaleX = spanX > 0 ? Math.max(1, width - 2 * padding) / (spanX * tile) : Double.MAX_VALUE;
        double scaleY = spanY > 0 ? Math.max(1, height - 2 * padding) / (spanY * tile) : Double.MAX_VALUE;
        double scale = Math.min(scaleX, scaleY);
        float zoom = scale == Double.MAX_VALUE ? GoogleMap.MAX_ZOOM
                : (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.log(scale) / Math.log(2)));
        return new CameraPosition(bounds.getCenter(), zoom, 0f, 0f);
    }
}
