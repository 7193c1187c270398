package unnamed;

import java.util.concurrent.CancellationException;

/**
 * A channel that a consumer can cancel.
 */
public interface ConsumableChannel {
    void cancel(CancellationException cause);
}
