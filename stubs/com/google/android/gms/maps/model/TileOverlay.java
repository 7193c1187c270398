// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// a layer of tiles over a map; the stand-in keeps it and its provider.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
    private final GoogleMap map;
    private final String id;
    public final TileProvider tileProvider;
    private boolean visible;
    private float zIndex;

    public TileOverlay(GoogleMap map, String id, TileOverlayOptions o) {
        this.map = map;
        this.id = id;
        tileProvider = o.getTileProvider();
        visible = o.isVisible();
        zIndex = o.getZIndex();
    }

    public String getId() { return id; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; map.changed(); }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; map.changed(); }
    public void clearTileCache() { }

    public void remove() {
        map.removeItem(this);
    }
}
