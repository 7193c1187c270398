/*
 * Handles the success result of a last-location task. A non-null location is posted to the
 * activity's UI thread and handed to the weakly held listener there. If the location is null or
 * the activity has already been collected, an IllegalStateException is logged and passed to the
 * listener's onFailure instead, on whatever thread called handleLocation.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import android.app.Activity;
import android.location.Location;

import java.lang.ref.WeakReference;

public final class LastLocationSuccessHandler extends Lambda implements Function1 {
    final WeakReference<Activity> activityRef;
    final WeakReference<LocationUpdates.LocationListener> listenerRef;

    /**
     * Resolves the weak reference only when the posted runnable runs, so a listener collected
     * between posting and running is skipped.
     */
    public static final void notifyListener(WeakReference<LocationUpdates.LocationListener> listenerRef, Location location) {
        LocationUpdates.LocationListener listener = (LocationUpdates.LocationListener) listenerRef.get();
        if (listener != null) {
            listener.onLocation(location);
        }

    }

    public final void handleLocation(final Location it) {
        if (it != null) {
            final WeakReference weakActivity = this.activityRef;
            final WeakReference weakListener = this.listenerRef;
            Activity activity = (Activity) weakActivity.get();
            Unit posted;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                       LastLocationSuccessHandler.notifyListener(weakListener, it);
                    }
                });
                posted = Unit.INSTANCE;
            } else {
                // posted stays null when the activity is gone, so the code falls through to the
                // failure path below. A lost activity and a null result therefore report the same
                // error.
                posted = null;
            }

            if (posted != null) {
                return;
            }
        }

        LocationUpdates.Companion companion = LocationUpdates.Companion;
        String tag = LocationUpdates.access$getTAG$cp();
        WeakReference listenerRef = this.listenerRef;
        IllegalStateException exception = new IllegalStateException("Success result is NULL");
        Logger2.error(tag, "getLastLocation.onSuccess:" + exception, exception);

        // The listener may already be collected, in which case the failure is only logged.
        LocationUpdates.LocationListener listener = (LocationUpdates.LocationListener) listenerRef.get();
        if (listener != null) {
            listener.onFailure(exception);
            Unit done = Unit.INSTANCE;
        }

    }

    @Override
    public Object invoke(Object p1) {
        this.handleLocation((Location) p1);
        return Unit.INSTANCE;
    }

    public LastLocationSuccessHandler(WeakReference activityRef, WeakReference listenerRef) {
        super(1);
        this.activityRef = activityRef;
        this.listenerRef = listenerRef;
    }
}
