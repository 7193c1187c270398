// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// a line on a map; changes redraw the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies PolylineOptions' points and style, keeps the pattern list by reference, and calls
 * map.changed() on drawing changes; unlike the Maps SDK it drops geodesic and compares by
 * identity.
 */
public final class Polyline {
    private final GoogleMap map;
    private final String id;
    private List<LatLng> points;
    private float width, zIndex;
    private int color;
    private boolean visible;
    private List<PatternItem> pattern;
    private Object tag;

    public Polyline(GoogleMap map, String id, PolylineOptions o) {
        this.map = map;
        this.id = id;
        points = new ArrayList<>(o.getPoints());
        width = o.getWidth();
        zIndex = o.getZIndex();
        color = o.getColor();
        visible = o.isVisible();
        pattern = o.getPattern();
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public float getWidth() { return width; }
    public float getZIndex() { return zIndex; }
    public int getColor() { return color; }
    public boolean isVisible() { return visible; }
    public List<PatternItem> getPattern() { return pattern; }
    public Object getTag() { return tag; }

    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); map.changed(); }
    public void setWidth(float width) { this.width = width; map.changed(); }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; map.changed(); }
    public void setColor(int color) { this.color = color; map.changed(); }
    public void setVisible(boolean visible) { this.visible = visible; map.changed(); }
    public void setPattern(List<PatternItem> pattern) { this.pattern = pattern; map.changed(); }
    public void setTag(Object tag) { this.tag = tag; }

    public void remove() {
        map.removeItem(this);
    }
}
