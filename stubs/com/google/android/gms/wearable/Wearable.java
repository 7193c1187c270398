// Stand-in for the Wear OS data layer of Google Play services (the client library needs the Play
// services app and a paired watch, neither of which is here):
// hands out the clients of one in-process network with a single watch node. The watch keeps the
// messages and data items sent to it (sentMessages, items), and a run can play the watch by
// putting an item on its path through a DataClient.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Wearable {
    public static final Network NETWORK = new Network();

    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient();
    }

    public static DataClient getDataClient(Context context, WearableOptions options) {
        return new DataClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }

    public static final class WearableOptions {
        final Looper looper;

        WearableOptions(Looper looper) {
            this.looper = looper;
        }

        public static final class Builder {
            private Looper looper;

            public Builder setLooper(Looper looper) {
                this.looper = looper;
                return this;
            }

            public WearableOptions build() {
                return new WearableOptions(looper);
            }
        }
    }

    /** The data layer: items by path, the listeners, and the watch with what it was sent. */
    public static final class Network {
        public final Node watch = new Node() {
            @Override
            public String getId() {
                return "watch";
            }

            @Override
            public String getDisplayName() {
                return "Watch";
            }

            @Override
            public boolean isNearby() {
                return true;
            }
        };
        public final Map<String, DataMap> items = Collections.synchronizedMap(new LinkedHashMap<>());
        public final List<String> sentMessages = Collections.synchronizedList(new ArrayList<>());
        final CopyOnWriteArrayList<DataClient.OnDataChangedListener> listeners = new CopyOnWriteArrayList<>();

        DataItem put(String path, DataMap map) {
            items.put(path, map);
            DataItem item = new DataItem(path, map);
            DataEventBuffer buffer = new DataEventBuffer(Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item)));
            Handler main = new Handler(Looper.getMainLooper());
            for (DataClient.OnDataChangedListener l : listeners) {
                main.post(() -> l.onDataChanged(buffer));
            }
            return item;
        }

        int message(String nodeId, String path, byte[] data) {
            sentMessages.add(nodeId + path + ":" + new String(data, java.nio.charset.StandardCharsets.UTF_8));
            return sentMessages.size();
        }
    }
}
