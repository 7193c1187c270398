// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// an image laid on the ground of a map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {
    private final GoogleMap map;
    private final String id;
    public final GroundOverlayOptions options;
    private BitmapDescriptor image;
    private LatLng position;
    private boolean visible;

    public GroundOverlay(GoogleMap map, String id, GroundOverlayOptions o) {
        this.map = map;
        this.id = id;
        options = o;
        image = o.getImage();
        position = o.getLocation();
        visible = o.isVisible();
    }

    public String getId() { return id; }
    public BitmapDescriptor getImage() { return image; }
    public LatLng getPosition() { return position; }
    public boolean isVisible() { return visible; }

    public void setImage(BitmapDescriptor image) { this.image = image; map.changed(); }
    public void setPosition(LatLng position) { this.position = position; map.changed(); }
    public void setVisible(boolean visible) { this.visible = visible; map.changed(); }

    public void remove() {
        map.removeItem(this);
    }
}
