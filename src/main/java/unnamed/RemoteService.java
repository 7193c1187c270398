package unnamed;

import java.util.Map;

/**
 * Upload scheduling settings: the clock they read and the settings per priority.
 */
public abstract class RemoteService {
    public abstract ApiService getClock();

    public abstract Map getValues();
}
