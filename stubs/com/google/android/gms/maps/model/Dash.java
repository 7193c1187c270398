// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// a drawn piece of a dash pattern.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
