// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// a marker on a map; changes redraw the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Copies a marker's state from its MarkerOptions and calls map.changed() from setters that affect
 * drawing; this stub drops the options' flat and info-window anchor, which the Maps SDK keeps.
 */
public final class Marker {
    private final GoogleMap map;
    private final String id;
    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;
    private float anchorU, anchorV, zIndex, rotation, alpha;
    private boolean draggable, visible, infoWindowShown;
    private Object tag;

    public Marker(GoogleMap map, String id, MarkerOptions o) {
        this.map = map;
        this.id = id;
        position = o.getPosition();
        title = o.getTitle();
        snippet = o.getSnippet();
        icon = o.getIcon();
        anchorU = o.getAnchorU();
        anchorV = o.getAnchorV();
        zIndex = o.getZIndex();
        rotation = o.getRotation();
        alpha = o.getAlpha();
        draggable = o.isDraggable();
        visible = o.isVisible();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public BitmapDescriptor getIcon() { return icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public float getZIndex() { return zIndex; }
    public float getRotation() { return rotation; }
    public float getAlpha() { return alpha; }
    public boolean isDraggable() { return draggable; }
    public boolean isVisible() { return visible; }
    public Object getTag() { return tag; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void setPosition(LatLng position) { this.position = position; map.changed(); }
    public void setTitle(String title) { this.title = title; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; map.changed(); }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; map.changed(); }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; map.changed(); }
    public void setRotation(float rotation) { this.rotation = rotation; map.changed(); }
    public void setAlpha(float alpha) { this.alpha = alpha; map.changed(); }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public void setVisible(boolean visible) { this.visible = visible; map.changed(); }
    public void setTag(Object tag) { this.tag = tag; }
    /**
     * Only sets a flag in this stub; the Maps SDK draws the info window.
     */
    public void showInfoWindow() { infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }

    public void remove() {
        map.removeItem(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && id.equals(((Marker) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
