/*
 * Wraps the fused location provider for two uses: continuous location updates and one-shot
 * last-known-location lookups. An instance builds a LocationRequest from its interval, fastest
 * interval and priority, and checks the device location settings when it is constructed. While
 * started, it delivers each fix from UpdatesCallback to the current listener on the main thread.
 * The static Companion serves one-shot lookups through the application context. It offers a
 * blocking fetch limited to 15 seconds, asynchronous fetches whose task callbacks run on a shared
 * single-thread executor, and a country code found by reverse geocoding with the device locale as
 * fallback.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.melriria.game.MelriRiaApplication;

public final class LocationUpdates {
    public static final Companion Companion = new Companion(null);
    public static final String TAG = AppUtils.getClassName(LocationUpdates.class);
    /**
     * Shared single-thread executor on which the task listeners of the asynchronous last-location
     * lookups run, so those callbacks run one at a time and off the main thread.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public final int priority;
    public final FusedLocationProviderClient locationClient;
    public final UpdatesCallback callback;
    public final Context context;
    public final long fastestIntervalMillis;
    public final long intervalMillis;
    /**
     * Current receiver of updates. startLocationUpdates sets it even when updates are already
     * running, and stopLocationUpdates clears it, after which UpdatesCallback discards incoming
     * batches.
     */
    public LocationListener listener;
    public LocationRequest locationRequest;
    /**
     * Bound to the context's main looper; UpdatesCallback posts every location through it, so
     * listeners run on the main thread whichever looper delivers the callback.
     */
    public final Handler mainHandler;
    /**
     * True between startLocationUpdates and stopLocationUpdates; it stops the callback from being
     * registered a second time while running.
     */
    public boolean requesting;
    /**
     * Background thread whose looper receives the provider's callbacks; a new one is created on
     * each start and quit on stop.
     */
    public HandlerThread handlerThread;


    /**
     * Static accessors through which the inner and companion classes read instance and static
     * state.
     */
    public static final LocationListener access$getListener$p(LocationUpdates $this) {
        return $this.listener;
    }

    public final static Handler access$getMainHandler$p(LocationUpdates $this) {
        return $this.mainHandler;
    }

    public static final ExecutorService access$getEXECUTOR$cp() {
        return EXECUTOR;
    }

    public static final String access$getTAG$cp() {
        return TAG;
    }




    /**
     * Static entry points that only forward to the Companion.
     */
    public static final void requestLastLocationUi(Activity activity, LocationListener listener) {
        Companion.requestLastLocation(activity, listener);
    }

    public static final Location getLastKnownLocation() {
        return Companion.getLastLocationBlocking();
    }

    public final boolean isRunning() {
        return this.requesting;
    }

    /**
     * Only a ResolvableApiException can be resolved. It opens the system settings dialog on the
     * activity with request code 1, and the activity's onActivityResult receives the outcome. Any
     * other exception, and a failure to send the intent, are ignored. The cast needs context to be
     * an Activity, which the constructor checks before attaching this handler.
     */
    public static final void handleResolutionError(LocationUpdates updates, Exception exception) {
        if (exception instanceof ResolvableApiException) {
            try {
                ResolvableApiException resolvable = (ResolvableApiException) exception;
                Activity activity = (Activity) updates.context;
                resolvable.startResolutionForResult(activity, 1);
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }


    /**
     * The listener is replaced first, so a second call while running only redirects updates and
     * does not register again. On the first start the callback is registered on a fresh
     * HandlerThread's looper. getLooper returns null if that thread has already died, and in that
     * case callbacks fall back to the main looper.
     */
    public final void startLocationUpdates(LocationListener listener) {
        String tag = TAG;
        Logger2.infoDefault(tag, "startLocationUpdates", null, 4, null);
        this.listener = listener;
        if (this.requesting) {
            return;
        } else {
            this.requesting = true;
            this.handlerThread = new HandlerThread(tag);
            this.handlerThread.start();
            FusedLocationProviderClient client = this.locationClient;
            LocationRequest request = this.locationRequest;
            UpdatesCallback updatesCallback = this.callback;
            HandlerThread thread = this.handlerThread;
            if (thread != null) {
                Looper looper = thread.getLooper();
                if (looper != null) {
                    client.requestLocationUpdates(request, (LocationCallback) updatesCallback, looper);
                    return;
                }
            }

            client.requestLocationUpdates(request, (LocationCallback) updatesCallback, Looper.getMainLooper());
        }
    }

    /**
     * The listener and flag are cleared before the callback is removed, so a batch still in flight
     * is dropped by UpdatesCallback. quitSafely lets messages already queued on the handler thread
     * finish, and a later start creates a new thread.
     */
    public final void stopLocationUpdates() {
        Logger2.infoDefault(TAG, "stopLocationUpdates", null, 4, null);
        this.listener = null;
        this.requesting = false;
        HandlerThread thread = this.handlerThread;
        if (thread != null) {
            thread.quitSafely();
        }

        this.locationClient.removeLocationUpdates(this.callback);
    }

    /**
     * Builds the request from the three settings; the Builder defaults give an interval of 2000
     * ms, a fastest interval of 1000 ms and priority 100. It then asks the settings client whether
     * the device settings satisfy the request. A failed check leads to the resolution dialog only
     * when context is an Activity; otherwise the check result is not used. Updates do not start
     * here; startLocationUpdates must be called.
     */
    public LocationUpdates(Context context, long intervalMillis, long fastestIntervalMillis, int priority) {
        this.context = context;
        this.intervalMillis = intervalMillis;
        this.fastestIntervalMillis = fastestIntervalMillis;
        this.priority = priority;
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this.context);
        this.locationClient = client;
        this.callback = new UpdatesCallback();
        this.mainHandler = new Handler(this.context.getMainLooper());
        this.locationRequest = (new LocationRequest()).setInterval(this.intervalMillis).setFastestInterval(this.fastestIntervalMillis).setPriority(this.priority);
        LocationSettingsRequest.Builder builder = (new LocationSettingsRequest.Builder()).addLocationRequest(this.locationRequest);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this.context);
        Task settingsTask = settingsClient.checkLocationSettings(builder.build());
        if (this.context instanceof Activity) {
            settingsTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public final void onFailure(Exception failure) {
                    LocationUpdates.handleResolutionError(LocationUpdates.this, failure);
                }
            });
        }
    }

    public LocationUpdates(Context context, long intervalMillis, long fastestIntervalMillis, int priority, DefaultConstructorMarker $constructor_marker) {
        this(context, intervalMillis, fastestIntervalMillis, priority);
    }


    /**
     * Forwards to Companion.getLastLocation, the lookup that checks the fix's age.
     */
    public static final void access$getLastLocation(LocationListener listener, long ageMillis) {
        Companion.getLastLocation(listener, ageMillis);
    }

    /**
     * Receives results from both continuous updates and one-shot lookups. The calling thread
     * depends on the path: the main thread for updates, the UI thread for a successful
     * requestLastLocation, the shared executor for getLastLocation, and the caller's thread when
     * permission is missing.
     */
    public interface LocationListener {
        void onLocation(Location location);

        void onFailure(Exception exception);
    }

    /**
     * Collects the three request settings through fluent setters that each return the same
     * builder; the values are passed on to the request without checks.
     */
    public static final class Builder {
        public final Context context;
        public long fastestIntervalMillis;
        public long intervalMillis;
        public int priority;

        public final LocationUpdates.Builder setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
            return this;
        }

        public final LocationUpdates.Builder setFastestIntervalMillis(long fastestIntervalMillis) {
            this.fastestIntervalMillis = fastestIntervalMillis;
            return this;
        }

        public final LocationUpdates.Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public final LocationUpdates build() {
            return new LocationUpdates(this.context, this.intervalMillis, this.fastestIntervalMillis, this.priority, (DefaultConstructorMarker) null);
        }

        /**
         * Defaults: updates every 2000 ms, never faster than every 1000 ms, priority 100.
         */
        public Builder(Context context) {
            this.context = context;
            this.intervalMillis = 2000L;
            this.fastestIntervalMillis = 1000L;
            this.priority = 100;
        }
    }

    /**
     * Registered with the provider in startLocationUpdates and removed in stopLocationUpdates; its
     * methods run on the handler thread's looper, or on the main looper as a fallback.
     */
    public final class UpdatesCallback extends LocationCallback {
        @Override
        public void onLocationResult(final LocationResult locationResult) {
            final LocationUpdates.LocationListener listener = LocationUpdates.access$getListener$p(LocationUpdates.this);
            if (listener != null) {
                Iterator<Location> iterator = locationResult.getLocations().iterator();

                while (iterator.hasNext()) {
                    final Location loc = iterator.next();
                    Logger2.infoDefault(LocationUpdates.access$getTAG$cp(), "Location: " + loc, null, 4, null);
                    LocationUpdates.access$getMainHandler$p(LocationUpdates.this).post(new Runnable() {
                        @Override
                        public final void run() {
                            listener.onLocation(loc);
                        }
                    });
                }
            }

        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            // Only logs availability; listeners are never told when locations become unavailable.
            Logger2.debug(LocationUpdates.access$getTAG$cp(), "UpdatesCallback.onLocationAvailability: " + locationAvailability.isLocationAvailable(), null, 4, null);
        }
    }

    /**
     * Holds the one-shot operations. They use the application singleton as context, so none of
     * them needs an activity except requestLastLocation, which uses one for its thread hop.
     */
    public static final class Companion {



        /**
         * Returns the provider's last-location task without checking permission; every caller in
         * this class checks first.
         */
        public final Task getFusedLastLocation() {
            MelriRiaApplication application = MelriRiaApplication.getInstance();
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(application);
            return client.getLastLocation();
        }

        /**
         * Returns null when permission is missing or when any exception occurs, including a
         * timeout. Off the main thread it waits on the task directly for up to 15 seconds. On the
         * main thread Tasks.await would throw, so a FutureTask does the wait on a new executor
         * while the main thread still blocks on get for up to 15 seconds. The task's own result
         * can also be null when no location is known.
         */
        public final Location getLastLocationBlocking() {
            if (!PermissionType.LOCATION.isGranted()) {
                return null;
            } else {
                Location location;
                try {
                    final Task fusedLocation = this.getFusedLastLocation();
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        // On the main thread the wait for the task runs on a separate thread.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        FutureTask task = new FutureTask(new Callable() {
                            public final Location call() throws InterruptedException, ExecutionException, TimeoutException {
                                return (Location) Tasks.await(fusedLocation, 15, TimeUnit.SECONDS);
                            }
                        });
                        executor.submit(task);
                        // shutdown accepts no further work but lets the submitted wait finish, so
                        // the executor's thread ends on its own afterwards.
                        executor.shutdown();
                        return (Location) task.get(15L, TimeUnit.SECONDS);
                    }

                    location = (Location) Tasks.await(fusedLocation, 15, TimeUnit.SECONDS);
                } catch (Exception e) {
                    Logger2.error(LocationUpdates.access$getTAG$cp(), "Handled - getLastLocation:" + e, e);
                    return null;
                }

                return location;
            }
        }

        /**
         * Without permission the listener gets a SecurityException at once, on the calling thread.
         * Otherwise both task listeners run on EXECUTOR. A success is handled by
         * LastLocationSuccessHandler, and a failure is logged and passed to the listener on the
         * activity's UI thread. Listener and activity are held weakly; if the activity is
         * collected, a failure is dropped without even being logged.
         */
        public final void requestLastLocation(Activity activity, LocationUpdates.LocationListener listener) {
            final WeakReference weakListener = new WeakReference(listener);
            final WeakReference weakActivity = new WeakReference(activity);
            if (!PermissionType.LOCATION.isGranted()) {
                LocationUpdates.LocationListener current = (LocationUpdates.LocationListener) weakListener.get();
                if (current != null) {
                    current.onFailure(new SecurityException("Location permission failed"));
                }
            } else {
                Task lastLocationTask = this.getFusedLastLocation();
                ExecutorService executor = LocationUpdates.access$getEXECUTOR$cp();
                Function1 successHandler = new LastLocationSuccessHandler(weakActivity, weakListener);
                lastLocationTask.addOnSuccessListener(executor, result -> successHandler.invoke(result)).addOnFailureListener(LocationUpdates.access$getEXECUTOR$cp(), new OnFailureListener() {
                    @Override
                    public final void onFailure(Exception exception) {
                        Activity currentActivity = (Activity) weakActivity.get();
                        if (currentActivity != null) {
                            final Exception failure = exception;
                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    Logger2.error(LocationUpdates.access$getTAG$cp(), "getLastLocation.onFailure:" + failure, failure);
                                    LocationUpdates.LocationListener current = (LocationUpdates.LocationListener) weakListener.get();
                                    if (current != null) {
                                        current.onFailure(failure);
                                    }

                                }
                            });
                        }

                    }
                });
            }

        }

        /**
         * On API 24 and up this reads the first entry of the configuration's locale list; older
         * versions read the single locale field. The result is the locale's region code, which is
         * empty when the locale has none.
         */
        public final String getDeviceCountry() {
            Context context = MelriRiaApplication.getInstance();
            return Build.VERSION.SDK_INT >= 24 ? context.getResources().getConfiguration().getLocales().get(0).getCountry() : context.getResources().getConfiguration().locale.getCountry();
        }

        /**
         * Tries reverse geocoding of the blocking last location first and asks for a single
         * address. Missing permission, no location, no address, an I/O error, or a null or empty
         * code all fall back to the device locale's country. Because it calls
         * getLastLocationBlocking, it can block for up to 15 seconds and should be used with that
         * in mind on the main thread.
         */
        public final String getCountryCode() {
            MelriRiaApplication application = MelriRiaApplication.getInstance();

            String countryCode = "";
            if (PermissionType.LOCATION.isGranted()) {
                Location location = this.getLastLocationBlocking();
                if (location != null) {
                    Geocoder geocoder = new Geocoder(application, Locale.getDefault());

                    try {
                        List addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            Address address = (Address) addresses.get(0);
                            countryCode = address.getCountryCode();
                        }
                    } catch (IOException e) {
                        Logger2.error(LocationUpdates.access$getTAG$cp(), "Handled - getCountryFromLocation():" + e, e);
                    }
                }
            }

            if (TextUtils.isEmpty(countryCode)) {
                countryCode = this.getDeviceCountry();
            }

            return countryCode;
        }

        /**
         * Like requestLastLocation but without an activity: results and failures reach the
         * listener directly on EXECUTOR, and a success first passes through LastLocationAgeFilter,
         * which turns a null fix or one older than ageMillis into a failure.
         */
        public final void getLastLocation(LocationUpdates.LocationListener listener, long ageMillis) {
            final WeakReference listenerRef = new WeakReference(listener);
            if (!PermissionType.LOCATION.isGranted()) {
                LocationUpdates.LocationListener current = (LocationUpdates.LocationListener) listenerRef.get();
                if (current != null) {
                    current.onFailure(new SecurityException("Location permission failed"));
                }
            } else {
                Task lastLocationTask = this.getFusedLastLocation();
                ExecutorService executor = LocationUpdates.access$getEXECUTOR$cp();
                Function1 ageFilter = new LastLocationAgeFilter(ageMillis, listenerRef);
                lastLocationTask.addOnSuccessListener(executor, result -> ageFilter.invoke(result)).addOnFailureListener(LocationUpdates.access$getEXECUTOR$cp(), new OnFailureListener() {
                    @Override
                    public final void onFailure(Exception exception) {
                        Logger2.error(LocationUpdates.access$getTAG$cp(), "getLastLocation.onFailure:" + exception, exception);
                        LocationUpdates.LocationListener current = (LocationUpdates.LocationListener) listenerRef.get();
                        if (current != null) {
                            current.onFailure(exception);
                        }

                    }
                });
            }

        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
