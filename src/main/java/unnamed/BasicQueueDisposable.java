package unnamed;

import io.reactivex.internal.observers.BasicIntQueueDisposable;

/**
 * A fusable queue disposable with an int state, on RxJava's BasicIntQueueDisposable.
 */
public abstract class BasicQueueDisposable extends BasicIntQueueDisposable {
}
