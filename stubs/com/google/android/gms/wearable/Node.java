// Stand-in for the Wear OS data layer of Google Play services (the client library needs the Play
// services app and a paired watch, neither of which is here):
// a device of the Wear network.
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
