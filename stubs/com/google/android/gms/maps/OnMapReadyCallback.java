// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// told when a map view's map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
