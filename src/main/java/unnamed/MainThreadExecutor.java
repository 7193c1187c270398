/*
 * Single-instance Executor that posts each Runnable to a main-looper Handler, so tasks run later
 * on the main thread in the order posted.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {

    INSTANCE;
    @SuppressLint("ThreadPoolCreation")
    private final static Handler HANDLER = new Handler(Looper.getMainLooper());


    @Override
    public void execute(Runnable r) {
        HANDLER.post(r);
    }
}
