// Stand-in for the Wear OS data layer of Google Play services (the client library needs the Play
// services app and a paired watch, neither of which is here):
// finds the nodes offering a capability: the stand-in watch offers every one.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Set;

public class CapabilityClient {
    public static final int FILTER_ALL = 0;
    public static final int FILTER_REACHABLE = 1;

    CapabilityClient() {
    }

    public Task<CapabilityInfo> getCapability(String capability, int filter) {
        return Tasks.forResult(new CapabilityInfo() {
            @Override
            public String getName() {
                return capability;
            }

            @Override
            public Set<Node> getNodes() {
                return Collections.singleton(Wearable.NETWORK.watch);
            }
        });
    }
}
