// Stand-in for Google Play services location (the client library needs the Play services app,
// which is not here):
// the answer of a settings check.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    public final boolean locationUsable;

    LocationSettingsResponse(boolean locationUsable) {
        this.locationUsable = locationUsable;
    }
}
