// Stand-in for the Wear OS data layer of Google Play services (the client library needs the Play
// services app and a paired watch, neither of which is here):
// sends a message to a node; the stand-in watch keeps it.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {
    MessageClient() {
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        return Tasks.forResult(Wearable.NETWORK.message(nodeId, path, data));
    }
}
