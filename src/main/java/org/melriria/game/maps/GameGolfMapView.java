/*
 * Hosts a satellite-type Google MapView and relays the host's lifecycle calls to it. loadMap
 * requests the map asynchronously and, once it is ready, wraps it in a GolfMapController, stores
 * the controller, and hands it to the caller's callback. From then on, touches go to that
 * controller first, and destroy tears it down before the MapView.
 */
package org.melriria.game.maps;

import unnamed.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

import unnamed.GolfMapController;
import unnamed.Logger2;
import unnamed.OnGolfMapReadyCallback;

public final class GameGolfMapView extends RelativeLayout {
    public static final Companion Companion = new Companion();
    public static final String logTag = AppUtils.makeLogTag(GameGolfMapView.class);
    public final MapView mapView;
    /**
     * Stays null until the async map callback runs, which is why touch dispatch and destroy both
     * check it.
     */
    public GolfMapController mapController;

    public GameGolfMapView(Context context) {
        this(context, null);
    }

    public GameGolfMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameGolfMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        GoogleMapOptions googleMapOptions = new GoogleMapOptions();
        // The map type has to go into the options here because the options are passed to the
        // MapView constructor.
        googleMapOptions.mapType(GoogleMap.MAP_TYPE_SATELLITE);
        mapView = new MapView(context, googleMapOptions);
        addView(mapView);
    }

    /**
     * These forwarding methods return this so calls can be chained.
     */
    public GameGolfMapView create(Bundle b) {
        mapView.onCreate(b);
        return this;
    }

    public GameGolfMapView lowMemory() {
        mapView.onLowMemory();
        return this;
    }

    public GameGolfMapView pause() {
        mapView.onPause();
        return this;
    }

    public GameGolfMapView saveState(Bundle b) {
        mapView.onSaveInstanceState(b);
        return this;
    }

    public void loadMap(final OnGolfMapReadyCallback onMapReadyCallback) {
        // Each call builds a new controller when the map arrives and replaces any earlier one.
        mapView.getMapAsync(googleMap -> onMapReady(onMapReadyCallback, googleMap));
    }

    private void onMapReady(OnGolfMapReadyCallback onMapReadyCallback, GoogleMap googleMap) {
        mapController = new GolfMapController(getContext(), googleMap);
        onMapReadyCallback.onResult(mapController);
    }


    /**
     * If there is no controller yet, or it does not consume the event, normal dispatch to child
     * views follows.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The map controller gets the first chance to consume the touch
        return (mapController != null && mapController.onTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }

    public void destroy() {
        if (mapController != null) {
            mapController.destroyMap();
        }
        mapView.onDestroy();
    }


    /**
     * Exceptions from onResume are logged and swallowed, unlike in the other forwarding methods.
     */
    public void resume() {
        try {
            mapView.onResume();
        } catch (Exception e) {
            Logger2.error(logTag, "Handled - onResume: " + e, e);
        }
    }

    public static final class Companion {

    }
}
