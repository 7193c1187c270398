// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// one piece of a line's dash pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
