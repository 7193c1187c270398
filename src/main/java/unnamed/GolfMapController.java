/*
 * Wraps a GoogleMap and handles touches on its own list of AbstractMarker objects; the map's
 * marker clicks are always consumed. The host must pass every MotionEvent to onTouchEvent. A press
 * selects the marker with the nearest touch area, a move becomes a drag after the tap timeout or
 * touch slop, and a release ends the drag or counts as a click. The inner GestureListener turns
 * flings, long presses and taps into listener calls. onCameraIdle holds the camera under a zoom
 * cap and inside the bounds last recorded by updateVisibleBounds. All of these paths share the
 * marker list and the selected, pressed and dragged markers.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Iterator;

public final class GolfMapController implements GoogleMap.OnCameraIdleListener {

    public static final String TAG = AppUtils.getClassName(GolfMapController.class);
    /**
     * Shared helper instance for the hit-testing and slop checks used by onTouchEvent.
     */
    public static final Companion companion = new Companion(null);
    public final Context context;
    public final GoogleMap googleMap;
    public final Point screenPoint;
    public final GestureDetectorWrapper gestureDetector;
    /**
     * Raw list holding AbstractMarker entries. Its order decides which marker wins a distance tie
     * in findNearestMarker and which one removeMarker selects next.
     */
    public final ArrayList markers;
    public AbstractMarker selectedMarker;
    /**
     * Marker under the latest ACTION_DOWN, or null. It stays set until ACTION_UP, so the gesture
     * callbacks can see it.
     */
    public AbstractMarker downMarker;
    /**
     * Set only once a drag has started on a draggable pressed marker; cleared on ACTION_UP.
     */
    public AbstractMarker dragMarker;
    public LongPressListener touchListener;
    public long lastTouchTime;
    public LatLngBounds visibleBounds;
    /**
     * Float.MIN_VALUE is the smallest positive float and serves as the "no zoom recorded yet"
     * marker; onCameraIdle skips the zoom-out check while it is still set. Only
     * updateVisibleBounds changes it.
     */
    public float lastZoom = Float.MIN_VALUE;
    /**
     * Set by GestureListener.onLongPress only when no marker is pressed. While it is set, move and
     * release events go to the long-press listener.
     */
    public boolean longPressed;
    public unnamed.TapListener tapListener;
    public unnamed.CameraChangeListener cameraListener;
    public FlingListener flingListener;
    public boolean isDragging;

    public GolfMapController(Context context, GoogleMap googleMap) {
        this.context = context;
        this.googleMap = googleMap;
        this.screenPoint = new Point();
        // The listener is an inner class, so its callbacks read and write this controller's
        // downMarker and longPressed.
        this.gestureDetector = new GestureDetectorWrapper(context, new GolfMapController.GestureListener());
        this.markers = new ArrayList();
        // The always-true click listener consumes the map's own marker clicks, which suppresses
        // the map's default marker handling; marker clicks are produced by onTouchEvent instead.
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnMarkerClickListener(GolfMapController::consumeMarkerClick);
    }

    public static final boolean consumeMarkerClick(Marker it) {
        return true;
    }

    public final void moveCamera(CameraUpdate cameraUpdate) {
        googleMap.moveCamera(cameraUpdate);
    }

    /**
     * The index is read before removal. When the removed marker was selected, selection moves to
     * the list entry just before it, if there is one.
     */
    public final void removeMarker(AbstractMarker touchMarker) {
        touchMarker.remove();
        // Example: with markers [A, B, C] and C selected, removing C gives index 1, so B is
        // selected after C leaves the list. Removing A gives -1, and nothing is selected. A marker
        // missing from the list gives -2.
        final int previousMarkerIndex = markers.indexOf(touchMarker) - 1;
        markers.remove(touchMarker);
        if (Preconditions4.areEqual(selectedMarker, touchMarker)) {
            selectedMarker = null;
            if (previousMarkerIndex >= 0) {
                AbstractMarker previousMarker = (AbstractMarker) markers.get(previousMarkerIndex);
                selectMarker(previousMarker);
            }
        }

    }

    public final void clearMarkers() {
        // Selection is dropped without calling setSelected(false), because every marker is removed
        // from the map anyway.
        selectedMarker = null;
        Iterator iterator = markers.iterator();
        while (iterator.hasNext()) {
            final AbstractMarker marker;
            marker = (AbstractMarker) iterator.next();
            marker.remove();
        }

        markers.clear();
    }

    public final void showMarker(AbstractMarker touchMarker) {
        // Draws the marker from freshly built options, so its current state, such as selection,
        // decides how it looks. selectMarker relies on this to redraw.
        final Marker marker = googleMap.addMarker(touchMarker.createOptions(context));

        touchMarker.setMarker(marker);
    }

    public final void updateVisibleBounds() {
        // Bounds and zoom are recorded together; onCameraIdle uses them as the reference it snaps
        // back to. If the projection throws IllegalArgumentException, the error is logged and the
        // previous values are kept.
        try {
            visibleBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
            lastZoom = googleMap.getCameraPosition().zoom;
        } catch (IllegalArgumentException e) {
            Logger4.error(TAG, "Handled - updateVisibleBounds:" + e, e);
        }
    }

    public final void animateToTarget(LatLng target, float zoom) {
        // The current bearing is kept, so only target and zoom change; the animation takes 800 ms
        // and has no callback.
        CameraPosition newPosition = (new CameraPosition.Builder()).target(target).zoom(zoom).bearing(googleMap.getCameraPosition().bearing).build();

        CameraPosition cameraPosition = newPosition;
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 800, (GoogleMap.CancelableCallback) null);
    }


    public final void recenterOnVisibleBounds() {
        // Bounds are recorded here only if none exist yet. The animation then returns to the
        // center of the recorded bounds at the recorded zoom.
        if (visibleBounds == null) {
            updateVisibleBounds();
        }
        LatLngBounds bounds = visibleBounds;
        Preconditions4.checkNotNull(bounds);
        LatLng center = bounds.getCenter();
        Preconditions4.checkNotNullExpressionValue(center, "visibleBounds!!.center");
        animateToTarget(center, lastZoom);
    }

    public final Circle addCircle(CircleOptions circleOptions) {
        return googleMap.addCircle(circleOptions);
    }

    public final GroundOverlay addGroundOverlay(GroundOverlayOptions groundOverlayOptions) {
        return googleMap.addGroundOverlay(groundOverlayOptions);
    }

    public final GolfMapController addMarker(AbstractMarker touchMarker) {
        // Appends at the end of the list and returns this, so calls can be chained.
        insertMarker(markers.size(), touchMarker);
        return this;
    }

    public final Marker addMarkerFromOptions(MarkerOptions options) {
        return googleMap.addMarker(options);
    }

    public final void insertMarker(int index, AbstractMarker touchMarker) {
        // The list entry is added only when the marker is absent, so re-inserting it adds no
        // duplicate but still attaches and draws it again.
        if (markers.indexOf(touchMarker) == -1) {
            markers.add(index, touchMarker);
        }

        touchMarker.attachMap(googleMap);
        // A selectable marker is drawn through selectMarker and so becomes the selected one. If it
        // is already the selected one, selectMarker does nothing and the marker is not redrawn
        // here.
        if (touchMarker.isSelectable()) {
            selectMarker(touchMarker);
        } else {
            final Marker marker = googleMap.addMarker(touchMarker.createOptions(context));

            touchMarker.setMarker(marker);
        }

    }

    public final Polygon addPolygon(TouchPolygon touchPolygon) {
        // The polygon is returned to the caller and is not tracked in the marker list.
        final Polygon polygon = googleMap.addPolygon(touchPolygon.createOptions(context));

        return polygon;
    }

    public final Polygon addPolygonFromOptions(PolygonOptions polygonOptions) {
        final Polygon polygon = googleMap.addPolygon(polygonOptions);

        return polygon;
    }

    public final GolfMapController addPolyline(PolylineHolder touchPolyline) {
        // The created map polyline is stored on the holder, and this is returned so calls can be
        // chained.
        touchPolyline.setPolyline(googleMap.addPolyline(touchPolyline.buildOptions(context)));
        return this;
    }

    public final Polyline addPolylineFromOptions(PolylineOptions polylineOptions) {
        final Polyline polyline = googleMap.addPolyline(polylineOptions);

        return polyline;
    }

    @Override
    public void onCameraIdle() {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        boolean shouldPropagateEvent = false;
        // Zoom above 19.75 is animated back to 19.75 at the same target. That animation fires
        // onCameraIdle again, which then runs the other checks.
        if (cameraPosition.zoom > 19.75F) {
            LatLng target = cameraPosition.target;
            Preconditions4.checkNotNullExpressionValue(target, "cameraPosition.target");
            animateToTarget(target, 19.75F);
        } else if (lastZoom != Float.MIN_VALUE && cameraPosition.zoom < lastZoom) {
            recenterOnVisibleBounds();
        } else {
            LatLngBounds visibleBounds = this.visibleBounds;
            // A target outside the recorded bounds is moved back to their center, keeping the
            // current zoom. With no bounds recorded, every position is accepted.
            if (visibleBounds != null && !visibleBounds.contains(cameraPosition.target)) {
                LatLngBounds newVisibleBounds = this.visibleBounds;
                if (newVisibleBounds != null) {
                    LatLng center = newVisibleBounds.getCenter();
                    Preconditions4.checkNotNullExpressionValue(center, "it.center");
                    animateToTarget(center, googleMap.getCameraPosition().zoom);
                }
            } else {
                shouldPropagateEvent = true;
            }
        }

        // The camera listener and the markers hear about the idle camera only when no correcting
        // animation was started, so they never see a position that is about to be undone.
        if (shouldPropagateEvent) {
            unnamed.CameraChangeListener listener = cameraListener;
            if (listener != null) {
                listener.onZoomChanged(cameraPosition.zoom);
            }

            Iterator iterator = markers.iterator();

            while (iterator.hasNext()) {
                final AbstractMarker marker = (AbstractMarker) iterator.next();
                marker.onCameraIdle();
            }
        }

    }

    public final TileOverlay addTileOverlay(TileOverlayOptions tileOverlayOptions) {
        return googleMap.addTileOverlay(tileOverlayOptions);
    }

    public final void animateCamera(CameraUpdate cameraUpdate, int durationInMs, GoogleMap.CancelableCallback cancelableCallback) {
        googleMap.animateCamera(cameraUpdate, durationInMs, cancelableCallback);
    }

    public final void reset() {
        // Tracked markers are removed first, then everything else drawn on the map.
        clearMarkers();
        googleMap.clear();
    }

    public final void destroyMap() {
        try {
            googleMap.setOnMapLoadedCallback(null);
            // setMyLocationEnabled throws SecurityException without a location permission; the
            // exception is logged, and the map is cleared either way.
            googleMap.setMyLocationEnabled(false);
        } catch (SecurityException e) {
            Logger4.error(TAG, "Handled - destroyMap:" + e, e);
        }

        googleMap.clear();
    }

    /**
     * The gesture detector sees each event before the switch, so fling, long-press and tap
     * callbacks run against the state left by earlier events. Returns true while a marker is
     * pressed, so the caller can keep the event from the map.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = System.currentTimeMillis();
                screenPoint.set((int) event.getX(), (int) event.getY());
                // Only markers whose touch area contains the point are candidates; a press on
                // empty map leaves downMarker null.
                AbstractMarker nearestMarker = companion.findNearestMarker(markers, screenPoint);
                if (nearestMarker != null) {
                    downMarker = nearestMarker;
                    // Selection happens on press, not on release.
                    selectMarker(nearestMarker);
                }
                break;
            case MotionEvent.ACTION_UP:
                AbstractMarker releasedDragMarker = dragMarker;
                if (null != releasedDragMarker) {
                    releasedDragMarker.onDragEnd(event);
                }

                // a press without a drag counts as a click on the pressed marker
                if (dragMarker == null) {
                    AbstractMarker releasedDownMarker = downMarker;
                    if (null != releasedDownMarker) {
                        // onClick runs before the state below is cleared, and only when no drag
                        // took place.
                        releasedDownMarker.onClick();
                    }
                }

                if (longPressed) {
                    LongPressListener longPressListener = touchListener;
                    if (longPressListener != null) {
                        longPressListener.onLongPressEnd(event);
                    }
                }

                // Resets all per-gesture state, so the next ACTION_DOWN starts fresh.
                dragMarker = null;
                downMarker = null;
                isDragging = false;
                longPressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as a drag once the tap timeout has passed since the press, or once
                // the finger has left the touch slop on either axis from the press point.
                if (System.currentTimeMillis() - lastTouchTime > ViewConfiguration.getTapTimeout() || companion.isBeyondTouchSlop(context, event, screenPoint)) {
                    isDragging = true;
                    // The drag starts at most once per gesture, and only for a draggable pressed
                    // marker; later moves go straight to onDrag.
                    if (dragMarker == null) {
                        AbstractMarker pressedMarker = downMarker;
                        if (pressedMarker != null && pressedMarker.isDraggable()) {
                            dragMarker = downMarker;
                            AbstractMarker abstractMarker = dragMarker;
                            if (abstractMarker != null) {
                                abstractMarker.onDragStart(event);
                            }
                        }
                    }

                    AbstractMarker abstractMarker = dragMarker;
                    if (abstractMarker != null) {
                        abstractMarker.onDrag(event);
                    }

                    if (longPressed) {
                        LongPressListener longPressListener = touchListener;
                        if (longPressListener != null) {
                            longPressListener.onLongPressMove(event);
                        }
                    }
                }
        }

        // Any press on a marker makes this true until release, even when the press turns into a
        // drag.
        return null != downMarker;
    }

    public final void selectMarker(AbstractMarker touchMarker) {
        // Selecting the already selected marker does nothing.
        if (!Preconditions4.areEqual(touchMarker, selectedMarker)) {
            // setSelected(true) is called even for a marker that is not selectable, but such a
            // marker does not replace the current selection and is not redrawn.
            touchMarker.setSelected(true);
            if (touchMarker.isSelectable()) {
                AbstractMarker previousMarker = selectedMarker;
                if (previousMarker != null) {
                    AbstractMarker oldMarker = previousMarker;
                    // The old selection is cleared and redrawn before the new one is drawn, so at
                    // most one marker looks selected.
                    oldMarker.setSelected(false);
                    showMarker(oldMarker);
                }

                selectedMarker = touchMarker;
                showMarker(touchMarker);
            }
        }
    }

    public final ArrayList getMarkers() {
        return markers;
    }

    public final UiSettings getUiSettings() {
        UiSettings uiSettings = googleMap.getUiSettings();
        Preconditions4.checkNotNullExpressionValue(uiSettings, "googleMap.uiSettings");
        return uiSettings;
    }

    public final boolean isAtCurrentZoom() {
        // Exact float equality with the zoom recorded by updateVisibleBounds.
        return googleMap.getCameraPosition().zoom == lastZoom;
    }

    public final void setMapType(int type) {
        googleMap.setMapType(type);
    }

    public final int getMapType() {
        return googleMap.getMapType();
    }

    /** The markers this controller handles touches for, in drawing order. */
    @SuppressWarnings("unchecked")
    public final ArrayList<AbstractMarker> getTouchMarkers() {
        // Returns the controller's own list under an unchecked cast, so changes made through it
        // change the controller's markers.
        return (ArrayList<AbstractMarker>) markers;
    }


    public final void setLongPressListener(LongPressListener touchListener) {
        this.touchListener = touchListener;
    }

    public final void setTapListener(unnamed.TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public final void setFlingListener(FlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public final void setCameraListener(unnamed.CameraChangeListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public final void enableMarkerClicks() {
        // Replaces the click listener with another one that returns true, so map clicks on markers
        // stay consumed.
        googleMap.setOnMarkerClickListener(GolfMapController::isMarkerClickConsumed);
    }

    public static final boolean isMarkerClickConsumed(Marker it) {
        return true;
    }

    public final CameraPosition getCameraPosition() {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        Preconditions4.checkNotNullExpressionValue(cameraPosition, "googleMap.cameraPosition");
        return cameraPosition;
    }

    public final LongPressListener getLongPressListener() {
        return touchListener;
    }

    public final unnamed.TapListener getTapListener() {
        return tapListener;
    }

    public final FlingListener getFlingListener() {
        return flingListener;
    }

    public final Projection getProjection() {
        return googleMap.getProjection();
    }

    /** A tap on the map that lands on no marker, under the putts dialog's name. */
    public interface TapListener extends unnamed.TapListener {
        void onMapTap(MotionEvent event);

        @Override
        default void onTap(MotionEvent event) {
            onMapTap(event);
        }
    }

    /** A new zoom of the map, under the putts dialog's name. */
    public interface CameraChangeListener extends unnamed.CameraChangeListener {
        void onCameraMove(float zoom);

        @Override
        default void onZoomChanged(float zoom) {
            onCameraMove(zoom);
        }
    }

    /**
     * A marker's touches as press, drag, release and long press, the putts dialog's form of
     * unnamed.MarkerListener.
     */
    public interface MarkerListener extends unnamed.MarkerListener {
        void onTouchMarkerDown(AbstractMarker marker, MotionEvent event);

        void onTouchMarkerDrag(AbstractMarker marker, MotionEvent event);

        void onTouchMarkerUp(AbstractMarker marker, MotionEvent event);

        void onTouchMarkerLongPress(AbstractMarker marker);

        /**
         * The start callback without an event is ignored; only the form with an event reaches
         * onTouchMarkerDown.
         */
        @Override
        default void onMarkerDragStart(AbstractMarker marker) {
        }

        @Override
        default void onMarkerDragStart(AbstractMarker marker, MotionEvent event) {
            onTouchMarkerDown(marker, event);
        }

        @Override
        default void onMarkerDrag(AbstractMarker marker, MotionEvent event) {
            onTouchMarkerDrag(marker, event);
        }

        @Override
        default void onMarkerDragEnd(AbstractMarker marker, MotionEvent event) {
            onTouchMarkerUp(marker, event);
        }

        @Override
        default void onMarkerTap(AbstractMarker marker, MotionEvent event) {
            // A tap is reported as a down followed by an up with the same event, with no drag in
            // between.
            onTouchMarkerDown(marker, event);
            onTouchMarkerUp(marker, event);
        }
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Returns the marker whose touch-area center is closest to the point, among the markers
         * whose area contains it, or null if none does. Example: at point (100,100), A's center at
         * (110,100) is 10 away and B's at (100,106) is 6 away, so B wins. On equal distances the
         * earlier list entry is kept.
         */
        public final AbstractMarker findNearestMarker(ArrayList markers, Point point) {
            Iterator iterator = markers.iterator();

            AbstractMarker nearestMarker = null;

            double nearestDistance = Double.MAX_VALUE;

            AbstractMarker markerFromArray;
            while (iterator.hasNext()) {
                markerFromArray = (AbstractMarker) iterator.next();
                if (markerFromArray.getTouchArea().contains(point.x, point.y)) {
                    double distance = Math.hypot(point.x - markerFromArray.getTouchArea().getCenterX(), point.y - markerFromArray.getTouchArea().getCenterY());
                    if (null == nearestMarker || distance < nearestDistance) {
                        nearestMarker = markerFromArray;
                        nearestDistance = distance;
                    }
                }
            }

            return nearestMarker;
        }

        public final boolean isBeyondTouchSlop(Context context, MotionEvent e, Point screenPoint) {
            // Each axis is checked on its own. With a slop of 8, a diagonal move of 6 on x and 6
            // on y (about 8.5 in a straight line) does not count.
            int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            float deltaX = Math.abs(e.getX() - screenPoint.x);
            float deltaY = Math.abs(e.getY() - screenPoint.y);
            return deltaX > touchSlop || deltaY > touchSlop;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            // Delegates to the no-argument constructor; the static companion field is built
            // through it.
            this();
        }
    }

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Fling speed threshold along x, in pixels per second as GestureDetector reports velocity.
         */
        public final int minFlingVelocity = 1000;

        /**
         * Minimum horizontal travel in pixels between the fling's first and last events.
         */
        public final int minFlingDistance = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Preconditions4.checkNotNullParameter(e1, "e1");
            Preconditions4.checkNotNullParameter(e2, "e2");
            boolean notConsumed = false;
            boolean consumed;
            // Only horizontal-dominant flings count. Example: from x=100 to x=350 at velocityX
            // 1500 and velocityY 300 gives onSwipeRight and returns true. A travel of 150 px at
            // the same speed returns false.
            if (Math.abs(velocityY) > Math.abs(velocityX)) {
                return notConsumed;
            } else if (Math.abs(velocityX) < minFlingVelocity) {
                return notConsumed;
            } else {
                if (e1.getX() < e2.getX()) {
                    consumed = notConsumed;
                    if (e2.getX() - e1.getX() < minFlingDistance) {
                        return consumed;
                    }

                    FlingListener rightFlingListener = getFlingListener();
                    if (rightFlingListener != null) {
                        rightFlingListener.onSwipeRight();
                    }
                } else if (e1.getX() > e2.getX()) {
                    consumed = notConsumed;
                    if (e1.getX() - e2.getX() < minFlingDistance) {
                        return consumed;
                    }

                    FlingListener leftFlingListener = getFlingListener();
                    if (leftFlingListener != null) {
                        leftFlingListener.onSwipeLeft();
                    }
                }

                // True is returned once the speed and distance checks pass, even when no fling
                // listener is set.
                consumed = true;
                return consumed;
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Preconditions4.checkNotNullParameter(e, "event");
            super.onLongPress(e);
            // A long press on a marker is ignored. Otherwise longPressed makes ACTION_MOVE and
            // ACTION_UP report move and end to the long-press listener.
            if (null == downMarker) {
                longPressed = true;
                LongPressListener longPressListener = getLongPressListener();
                if (longPressListener != null) {
                    longPressListener.onLongPressStart(e);
                }
            }

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Preconditions4.checkNotNullParameter(e, "e");
            boolean consumed;
            unnamed.TapListener listener = getTapListener();
            if (listener != null) {
                Logger4.debug(GolfMapController.TAG, "onSingleTapUp - downMarker:" + downMarker, null, 4, null);
                // downMarker is still set here because onTouchEvent runs the detector before its
                // ACTION_UP branch clears it. A tap on a UserLocationMarker is treated as a tap on
                // the map.
                if (null != downMarker && !(downMarker instanceof UserLocationMarker)) {
                    consumed = super.onSingleTapUp(e);
                } else {
                    listener.onTap(e);
                    consumed = true;
                }
            } else {
                consumed = super.onSingleTapUp(e);
            }

            return consumed;
        }
    }
}
