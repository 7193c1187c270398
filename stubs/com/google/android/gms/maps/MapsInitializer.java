// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// nothing needs starting here, so it reports success.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
