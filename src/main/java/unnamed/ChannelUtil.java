/*
 * Cancels a consumed channel. A cause that is already a CancellationException is passed on as is,
 * any other cause is wrapped in one, and a null cause cancels with null.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class ChannelUtil {
  public static final void cancelConsumed(ConsumableChannel $this$cancelConsumed, Throwable cause) {
    CancellationException cancel = null;
    if (cause != null) {
      cancel = cause instanceof CancellationException ? (CancellationException)cause : null;
      if (cancel == null) {
        cancel = ChannelExceptions.cancellationException("Channel was consumed, consumer had failed", cause);
      }
    }

    $this$cancelConsumed.cancel(cancel);
  }
}
