// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// finds the running application for the factory methods that take no Context.
package com.google.android.gms.maps.model;

import android.app.Application;

final class MapsContext {
    private MapsContext() {
    }

    static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
