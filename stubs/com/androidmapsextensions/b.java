// Stand-in for android-maps-extensions' SupportMapFragment, under the short name the app calls it
// by (the library needs the Play services Maps internals): a fragment showing the Google Maps
// stand-in's MapView, which hands its map on as an ExtendedMap. G() makes one; E(callback) hands
// the map to the callback once the view exists.
package com.androidmapsextensions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ExtendedMap;
import unnamed.OnMapReadyListener;

public class b extends Fragment {
    private MapView mapView;
    private ExtendedMap map;
    private final List<OnMapReadyListener> waiting = new ArrayList<>();

    public static b G() {
        return new b();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        mapView.onCreate(savedInstanceState);
        List<OnMapReadyListener> pending = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyListener callback : pending) {
            E(callback);
        }
        return mapView;
    }

    /** Hands the map to the callback on the main thread, once the view exists. */
    public void E(OnMapReadyListener callback) {
        if (mapView == null) {
            waiting.add(callback);
            return;
        }
        mapView.getMapAsync(googleMap -> {
            if (map == null) {
                map = new ExtendedMap(googleMap);
            }
            callback.onMapReady(map);
        });
    }
}
