package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps a weak reference to the activity that attached itself last.
 */
public final class ActivityTracker {
    public static final ActivityTracker instance = new ActivityTracker();

    public WeakReference<Activity> current = new WeakReference<>(null);

    public void attach(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
