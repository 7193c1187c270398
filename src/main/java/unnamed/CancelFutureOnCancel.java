/*
 * Turns a completion callback into cancelling a Future: a non-null Throwable cancels it without
 * interrupting a running task, null leaves it alone, and the Object overload casts, delegates and
 * returns NoResult.INSTANCE.
 */
package unnamed;

import java.util.concurrent.Future;

final class CancelFutureOnCancel extends BaseTrackingFragment {
    private final Future future;

    CancelFutureOnCancel(Future future) {
        this.future = future;
    }

    @Override
    public void invoke(Throwable cause) {
        if (cause != null) {
            future.cancel(false);
        }
    }

    @Override
    public Object invoke(Object cause) {
        invoke((Throwable) cause);
        return NoResult.INSTANCE;
    }

    @Override
    public String toString() {
        return "CancelFutureOnCancel[" + future + ']';
    }
}
