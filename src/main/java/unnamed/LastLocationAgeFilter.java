/*
 * Checks a last-known location against a maximum age and reports it to a weakly held listener:
 * fresh fixes go to onLocation, while null or stale ones go to onFailure. As a one-argument Kotlin
 * function, invoke casts its argument to Location and always returns Unit.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import android.location.Location;

import java.lang.ref.WeakReference;
import java.util.Date;

public final class LastLocationAgeFilter extends Lambda implements Function1 {
    final long ageMillis;
    final WeakReference<LocationUpdates.LocationListener> listenerRef;

    public final void deliverIfFresh(Location loc) {
        // Age is the current wall-clock time minus the fix time. With ageMillis 60000, a fix taken
        // 30 s ago passes and one taken 90 s ago fails; a fix exactly 60000 ms old still passes.
        if (loc != null && (new Date()).getTime() - loc.getTime() <= this.ageMillis) {
            LocationUpdates.LocationListener listener = this.listenerRef.get();
            if (listener != null) {
                listener.onLocation(loc);
            }
        } else {
            LocationUpdates.LocationListener listener = this.listenerRef.get();
            if (listener != null) {
                listener.onFailure(new IllegalStateException("Older location available"));
            }
        }

    }

    @Override
    public Object invoke(Object p1) {
        this.deliverIfFresh((Location) p1);
        return Unit.INSTANCE;
    }

    public LastLocationAgeFilter(long ageMillis, WeakReference listenerRef) {
        super(1);
        this.ageMillis = ageMillis;
        this.listenerRef = listenerRef;
    }
}
