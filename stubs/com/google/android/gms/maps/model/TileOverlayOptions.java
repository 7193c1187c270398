// Stand-in for Google Maps (the Maps client library needs the Play services app, which is not here):
// how a tile overlay is made.
package com.google.android.gms.maps.model;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class TileOverlayOptions extends AbstractSafeParcelable {
    private TileProvider tileProvider;
    private float zIndex;
    private boolean visible = true;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The options live only in this process, so nothing is written. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
