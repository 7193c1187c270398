// Stand-in for the native AMT library (libamt, reached through JNI), which is not to be had:
// the base of the library's located objects (shots, pins): c() latitude, d() longitude, e() time.
package com.torririo.amtlib;

public class GeoPoint {
    public transient long swigCPtr;
    public transient boolean owned;

    public GeoPoint(long cPtr, boolean owned) {
        this.swigCPtr = cPtr;
        this.owned = owned;
    }

    public synchronized void close() {
        swigCPtr = 0;
    }

    final AMTJNI.PointData data() {
        return (AMTJNI.PointData) AMTJNI.get(swigCPtr);
    }

    /** Latitude in degrees. */
    public double c() {
        return data().lat;
    }

    /** Longitude in degrees. */
    public double d() {
        return data().lng;
    }

    /** Time in milliseconds, 0 when unknown. */
    public long e() {
        return data().time;
    }
}
