// Stand-in for the native AMT library (libamt, reached through JNI), which is not to be had:
// a hole's pin position and where it came from.
package com.torririo.amtlib;

public class PinPlacement extends GeoPoint {

    /** Where a pin position came from; f: the course's published pin of the day. */
    public enum a { f }

    public PinPlacement(long cPtr, boolean owned) {
        super(cPtr, owned);
    }

    /** The placement's source. */
    public a f() {
        return ((AMTJNI.PinData) data()).source;
    }
}
