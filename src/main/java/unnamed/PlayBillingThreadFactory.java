package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that delegates to the default thread factory and names its threads
 * "PlayBillingLibrary-" followed by a running number.
 */
public final class PlayBillingThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory;
    public final AtomicInteger count;

    public PlayBillingThreadFactory(com.android.billingclient.api.BillingClient client) {
        defaultFactory = Executors.defaultThreadFactory();
        // Starts at 1, so the first thread is named "PlayBillingLibrary-1".
        count = new AtomicInteger(1);
    }

    /** Creates a new {@link Thread} */
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = defaultFactory.newThread(runnable);
        // getAndIncrement gives concurrent callers distinct numbers.
        thread.setName("PlayBillingLibrary-" + count.getAndIncrement());
        return thread;
    }
}
