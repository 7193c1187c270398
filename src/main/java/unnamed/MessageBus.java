package unnamed;

import android.os.Bundle;

/**
 * Where analytics events are passed on to.
 */
public final class MessageBus {
    private MessageBus() {
    }

    /** Told of each analytics event passed on: its name and parameters. */
    public interface Listener {
        void onMessage(String name, Bundle params);
    }
}
