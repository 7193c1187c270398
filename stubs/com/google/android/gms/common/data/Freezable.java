// Stand-in for Google Play services' Freezable (play-services-base, which needs the Play services
// app): a value that can be copied out of a buffer.
package com.google.android.gms.common.data;

public interface Freezable<T> {
    T freeze();

    boolean isDataValid();
}
