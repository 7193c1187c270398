// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// makes marker pictures from bitmaps, resources and files.
package com.google.android.gms.maps.model;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }

    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor(BitmapFactory.decodeFile(absolutePath));
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        Application app = MapsContext.application();
        return new BitmapDescriptor(app == null ? null : BitmapFactory.decodeResource(app.getResources(), resourceId));
    }
}
