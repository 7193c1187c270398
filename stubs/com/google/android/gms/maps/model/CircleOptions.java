// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// how a circle is made.
package com.google.android.gms.maps.model;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class CircleOptions extends AbstractSafeParcelable {
    private LatLng center;
    private double radius;
    private float strokeWidth = 10f, zIndex;
    private int strokeColor = 0xff000000, fillColor;
    private boolean visible = true;

    public CircleOptions center(LatLng center) { this.center = center; return this; }
    public CircleOptions radius(double radius) { this.radius = radius; return this; }
    public CircleOptions strokeWidth(float width) { strokeWidth = width; return this; }
    public CircleOptions strokeColor(int color) { strokeColor = color; return this; }
    public CircleOptions fillColor(int color) { fillColor = color; return this; }
    public CircleOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
    public CircleOptions visible(boolean visible) { this.visible = visible; return this; }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public float getStrokeWidth() { return strokeWidth; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public float getZIndex() { return zIndex; }
    public boolean isVisible() { return visible; }

    /** The options live only in this process, so nothing is written. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
