// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// a map that keeps the markers, lines, areas and overlays added to it and has its MapView draw
// them plainly; camera changes apply at once and are reported to the listeners.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface SnapshotReadyCallback { void onSnapshotReady(Bitmap snapshot); }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    final MapView view;
    /** Everything added, in the order added; the view draws them by z-index. */
    final List<Object> items = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType;
    private int nextId;
    private boolean myLocationEnabled;
    int paddingLeft, paddingTop, paddingRight, paddingBottom;
    OnCameraChangeListener cameraChangeListener;
    OnCameraIdleListener cameraIdleListener;
    OnMarkerClickListener markerClickListener;
    OnMarkerDragListener markerDragListener;
    OnMapClickListener mapClickListener;
    OnMapLongClickListener mapLongClickListener;
    InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapView view, GoogleMapOptions options) {
        this.view = view;
        mapType = options.getMapType();
        if (options.getCamera() != null) camera = options.getCamera();
    }

    int viewWidth() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    /** Called by the items when they change: the view draws again. */
    public void changed() {
        view.postInvalidate();
    }

    /** Called by an item's remove(). */
    public void removeItem(Object item) {
        items.remove(item);
        changed();
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    private <T> T add(T item) {
        items.add(item);
        changed();
        return item;
    }

    public Marker addMarker(MarkerOptions options) { return add(new Marker(this, newId("m"), options)); }
    public Polyline addPolyline(PolylineOptions options) { return add(new Polyline(this, newId("pl"), options)); }
    public Polygon addPolygon(PolygonOptions options) { return add(new Polygon(this, newId("pg"), options)); }
    public Circle addCircle(CircleOptions options) { return add(new Circle(this, newId("c"), options)); }
    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) { return add(new GroundOverlay(this, newId("go"), options)); }
    public TileOverlay addTileOverlay(TileOverlayOptions options) { return add(new TileOverlay(this, newId("t"), options)); }

    public void clear() {
        items.clear();
        changed();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * This only stores the flag. The stub shows no location dot or button and makes no permission
     * check, while the real map draws the user's location and throws SecurityException without a
     * location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    /**
     * The padding is stored, but the camera, projection and bounds fitting here ignore it. The
     * real map centres the camera and places its controls inside the padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    void setCamera(CameraPosition position) {
        // Zoom is clamped to a fixed 2 to 21 on every map, while the real limits vary by place and
        // map type.
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target == null ? camera.target : position.target, zoom, position.tilt, position.bearing);
        changed();
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.change.apply(this));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * Applies the change at once and calls onFinish before returning. The real map animates and
     * calls back later, or calls onCancel if it is interrupted.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        setCamera(update.change.apply(this));
        if (callback != null) callback.onFinish();
    }

    /**
     * The duration is ignored in this stub.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    /**
     * Empty, since no camera change is ever in progress here.
     */
    public void stopAnimation() {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnMarkerDragListener(OnMarkerDragListener listener) { markerDragListener = listener; }
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { mapLongClickListener = listener; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    /** Calls back once the view has been laid out and drawn. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) view.whenLaidOut(callback::onMapLoaded);
    }

    /** Draws the map view into a bitmap of its size and hands it over. */
    public void snapshot(SnapshotReadyCallback callback) {
        snapshot(callback, null);
    }

    public void snapshot(SnapshotReadyCallback callback, Bitmap bitmap) {
        view.whenLaidOut(() -> {
            Bitmap b = bitmap != null ? bitmap : Bitmap.createBitmap(viewWidth(), viewHeight(), Bitmap.Config.ARGB_8888);
            view.drawMap(new Canvas(b));
            callback.onSnapshotReady(b);
        });
    }
}
