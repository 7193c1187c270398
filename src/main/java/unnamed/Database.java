package unnamed;

import android.os.Looper;

/**
 * A database that compiles statements; it may not be used from the main thread.
 */
public abstract class Database {
    public abstract SqliteStatement compileStatement(String sql);

    public void assertNotMainThread() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
        }
    }
}
