// Stand-in for the Wear OS data layer of Google Play services (the client library needs the Play
// services app and a paired watch, neither of which is here):
// one item of the data layer: its path (as a wear:// uri) and its map.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.data.Freezable;

public class DataItem implements Freezable<DataItem> {
    private final Uri uri;
    final DataMap dataMap;

    DataItem(String path, DataMap dataMap) {
        this.uri = new Uri.Builder().scheme("wear").authority("local").path(path).build();
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public DataItem freeze() {
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }
}
