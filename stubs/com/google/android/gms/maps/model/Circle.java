// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// a circle on a map, its radius in metres; changes redraw the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
    private final GoogleMap map;
    private final String id;
    private LatLng center;
    private double radius;
    /**
     * Stroke width and z-index keep the values from the options, since this stub has no setters
     * for them, unlike Google Maps' Circle.
     */
    private float strokeWidth, zIndex;
    private int strokeColor, fillColor;
    private boolean visible;

    public Circle(GoogleMap map, String id, CircleOptions o) {
        this.map = map;
        this.id = id;
        center = o.getCenter();
        radius = o.getRadius();
        strokeWidth = o.getStrokeWidth();
        zIndex = o.getZIndex();
        strokeColor = o.getStrokeColor();
        fillColor = o.getFillColor();
        visible = o.isVisible();
    }

    public String getId() { return id; }
    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public float getStrokeWidth() { return strokeWidth; }
    public float getZIndex() { return zIndex; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public boolean isVisible() { return visible; }

    public void setCenter(LatLng center) { this.center = center; map.changed(); }
    public void setRadius(double radius) { this.radius = radius; map.changed(); }
    public void setStrokeColor(int color) { strokeColor = color; map.changed(); }
    public void setFillColor(int color) { fillColor = color; map.changed(); }
    public void setVisible(boolean visible) { this.visible = visible; map.changed(); }

    public void remove() {
        map.removeItem(this);
    }
}
