/*
 * Runs one Play services location-settings check for high-accuracy location and turns its outcome
 * into a single callback: success gives onGpsReady, a resolvable failure gives
 * onResolutionRequired, and any other failure gives onLocationUnavailable. A stopped flag is
 * cleared by start, set by stop and read in both listeners, so a result that arrives after stop is
 * dropped.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

/**
 * Checks that precise location can be had before a round starts: GPS ready, settings to turn on
 * (a resolvable ApiException), or no location at all. After stop() the callback hears nothing.
 */
public final class LocationHelper {

    public interface LocationHelperCallback {
        void onResolutionRequired(ApiException exception);

        void onLocationUnavailable();

        void onGpsReady();
    }

    private final Context context;
    private final LocationHelperCallback callback;
    /**
     * volatile, so the write made in stop is seen by the listeners on whatever thread they run.
     */
    private volatile boolean stopped;

    public LocationHelper(Context context, LocationHelperCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public LocationHelper start() {
        // Clearing the flag lets a stopped helper be started again.
        stopped = false;
        LocationRequest request = new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.getSettingsClient(context)
                .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(request).build())
                .addOnSuccessListener(response -> {
                    if (!stopped) {
                        callback.onGpsReady();
                    }
                })
                .addOnFailureListener(e -> {
                    if (stopped) {
                        return;
                    }
                    // ResolvableApiException is an ApiException that carries a resolution the user
                    // can act on, so the cast below holds.
                    if (e instanceof ResolvableApiException) {
                        callback.onResolutionRequired((ApiException) e);
                    } else {
                        callback.onLocationUnavailable();
                    }
                });
        return this;
    }

    public void stop() {
        stopped = true;
    }
}
