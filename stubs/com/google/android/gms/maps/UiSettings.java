// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// which controls and gestures a map allows; the map view reads the gesture switches.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControls, compass = true, myLocationButton = true, mapToolbar = true;
    boolean scrollGestures = true, zoomGestures = true, tiltGestures = true, rotateGestures = true;

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = zoomGestures = tiltGestures = rotateGestures = enabled;
    }

    public boolean isZoomControlsEnabled() { return zoomControls; }
    public boolean isCompassEnabled() { return compass; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public boolean isMapToolbarEnabled() { return mapToolbar; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public boolean isZoomGesturesEnabled() { return zoomGestures; }
    public boolean isTiltGesturesEnabled() { return tiltGestures; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
}
