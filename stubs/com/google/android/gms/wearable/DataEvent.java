// Stand-in for the Wear OS data layer of Google Play services (the client library needs the Play
// services app and a paired watch, neither of which is here):
// a change of a data item.
package com.google.android.gms.wearable;

import com.google.android.gms.common.data.Freezable;

public class DataEvent implements Freezable<DataEvent> {
    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int type;
    private final DataItem item;

    DataEvent(int type, DataItem item) {
        this.type = type;
        this.item = item;
    }

    public int getType() {
        return type;
    }

    public DataItem getDataItem() {
        return item;
    }

    @Override
    public DataEvent freeze() {
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }
}
