// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// an empty piece of a dash pattern.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super(length);
    }
}
