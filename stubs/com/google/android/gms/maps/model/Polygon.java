// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// a filled area on a map; changes redraw the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies its PolygonOptions' points and style and calls map.changed() on each drawing change;
 * unlike the Maps SDK it drops holes and geodesic and compares by identity, not id.
 */
public final class Polygon {
    private final GoogleMap map;
    private final String id;
    private List<LatLng> points;
    private float strokeWidth, zIndex;
    private int strokeColor, fillColor;
    private boolean visible;
    private Object tag;

    public Polygon(GoogleMap map, String id, PolygonOptions o) {
        this.map = map;
        this.id = id;
        points = new ArrayList<>(o.getPoints());
        strokeWidth = o.getStrokeWidth();
        zIndex = o.getZIndex();
        strokeColor = o.getStrokeColor();
        fillColor = o.getFillColor();
        visible = o.isVisible();
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public float getStrokeWidth() { return strokeWidth; }
    public float getZIndex() { return zIndex; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public boolean isVisible() { return visible; }
    public Object getTag() { return tag; }

    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); map.changed(); }
    public void setStrokeWidth(float width) { strokeWidth = width; map.changed(); }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; map.changed(); }
    public void setStrokeColor(int color) { strokeColor = color; map.changed(); }
    public void setFillColor(int color) { fillColor = color; map.changed(); }
    public void setVisible(boolean visible) { this.visible = visible; map.changed(); }
    public void setTag(Object tag) { this.tag = tag; }

    public void remove() {
        map.removeItem(this);
    }
}
