/*
 * An event loop bound to a thread supplied by subclasses. Delayed resumptions go to the shared
 * executor, and wakeUp unparks the loop's thread unless it is the calling thread.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

public abstract class ThreadEventLoop extends BaseEventLoop {

    public abstract Thread getThread();

    // hands the delayed task over to the shared executor
    public void scheduleResumeAfterDelay(long timeMillis, ThreadProvider.ScheduledTask continuation) {
        SharedExecutor.INSTANCE.schedule(timeMillis, continuation);
    }

    public final void wakeUp() {
        Thread thread = getThread();
        // A thread calling wakeUp on its own loop is already running, so it is not unparked.
        if (Thread.currentThread() != thread) {
            UnparkHooks.beforeUnpark();
            LockSupport.unpark(thread);  // wakeup scheduler
        }
    }
}
