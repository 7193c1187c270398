/*
 * Gets a location, fetches nearby golf courses for it through NearbyCoursesAsync, and sends the
 * result as a local broadcast, then stops itself. With location permission it asks for a last
 * known location; on failure it starts live updates, which arrive at this service's onLocation.
 * Without permission it uses a fixed location. NearbyCoursesTask sets a static running flag
 * between its pre- and post-execute steps, and onLocation checks that flag so a live fix does not
 * start a second fetch while one is running.
 */
package org.melriria.game.data.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.async.NearbyCoursesAsync;
import org.melriria.game.data.model.BatchAPI;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.AsyncCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.LocationUpdates;
import unnamed.Logger4;
import unnamed.PermissionType;

public class GetNearByGolfCourses extends Service implements LocationUpdates.LocationListener {

    private static final String TAG = AppUtils.getClassName(GetNearByGolfCourses.class);
    /**
     * Static, so it is shared across instances; only onLocation checks it, and the paths in
     * onStartCommand start a fetch whether or not it is set.
     */
    private static boolean running = false;
    LocationUpdates locationProvider;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    NearbyCoursesAsync locationTask = null;

    /**
     * Receives the live updates started after the last-location request fails; it records the fix
     * for the app and stops updates after the first fix, so one request yields one fetch.
     */
    @Override
    public void onLocation(Location result) {
        MelriRiaApplication.setLocation(result);
        if (!running) {
            locationTask = new NearbyCoursesAsync(new NearbyCoursesTask(result));
            locationTask.fetchNearbyCourses(new Location[]{result});
        }

        if (locationProvider != null) {
            locationProvider.stopLocationUpdates();
        }
    }

    private void requestLocation(LocationUpdates.LocationListener listener) {
        // Fixed test location on emulators
        if (MelriRiaApplication.isEmulator()) {
            Location location = new Location(TAG);

            location.setLatitude(53.302171658796280);
            location.setLongitude(-9.092216489199245);
            listener.onLocation(location);
        }

        LocationUpdates.Companion.getLastLocation(listener, 900000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationTask != null) {
            locationTask.cancel(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (PermissionType.LOCATION.isGranted()) {
            try {
                requestLocation(new LocationUpdates.LocationListener() {
                    @Override
                    public void onLocation(Location result) {
                        // This path starts a fetch without checking running.
                        locationTask = new NearbyCoursesAsync(new NearbyCoursesTask(result));
                        locationTask.fetchNearbyCourses(new Location[]{result});
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Logger4.info(TAG, "LAST KNOWN LOCATION IS EXPIRED REQUESTING NEW ONE:" + e, e);
                        // The live request asks for updates every 2000 ms, at most every 1000 ms,
                        // with priority 104, delivered to this service's own onLocation.
                        locationProvider = new LocationUpdates.Builder(GetNearByGolfCourses.this).setFastestIntervalMillis(1000L)
                                .setIntervalMillis(2000L)
                                .setPriority(104).build();
                        locationProvider.startLocationUpdates(GetNearByGolfCourses.this);
                    }
                });

            } catch (SecurityException | IllegalArgumentException e) {
                Logger4.warn(TAG, "Handled - onStartCommand:" + e, e);
            }
        } else {
            // Used in place of a device fix when location permission is not granted.
            Location location = new Location("Lake Merced");
            location.setLatitude(37.696035);
            location.setLongitude(-122.472692);
            locationTask = new NearbyCoursesAsync(new NearbyCoursesTask(location));
            locationTask.fetchNearbyCourses(new Location[]{location});
        }
        // Not sticky, so the system does not restart the service after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onFailure(Exception e) {
        Logger4.error(TAG, "onFailure:" + e, e);
    }

    /**
     * Each callback keeps the location it was created for, so the broadcast reports the
     * coordinates that were actually queried.
     */
    private class NearbyCoursesTask extends AsyncCallback {

        private final Location location;

        public NearbyCoursesTask(Location location) {
            this.location = location;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            setRunning(true);
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    throw new Exception("Result is NULL");
                }
                // The result must be a BatchAPI.Response array with the nearby response at index
                // 1; a shorter array or the wrong type throws, and the catch logs it.
                BatchAPI.Response nearByResponse = ((BatchAPI.Response[]) result)[1];
                boolean success = nearByResponse.isSuccessful();

                if (!success) {
                    throw new Exception("Nearby status != 200");
                }

                JSONObject jsonObject = nearByResponse.getBody();

                Intent nearby = new Intent("org.melriria.action.NEARBY");
                // The JSON body is gzipped before being put in the intent, with the queried
                // coordinates and the current time in milliseconds.
                nearby.putExtra("nearby", AppUtils.gzipString(jsonObject.toString()));
                nearby.putExtra("latitude", location.getLatitude());
                nearby.putExtra("longitude", location.getLongitude());
                nearby.putExtra("last_time_action_nearby", System.currentTimeMillis());
                LocalBroadcastManager.getInstance(GetNearByGolfCourses.this).sendBroadcast(nearby);

            } catch (Exception e) {
                Logger4.error(TAG, "Handled - GetNearByCoursesAsync.onPostExecute:" + e, e);
            }
            // Runs after the catch, so the flag is cleared on success and on failure alike.
            setRunning(false);
            // The fetch is done: the started service stops, and its onDestroy cancels locationTask.
            stopSelf();
        }
    }

    public GetNearByGolfCourses() {
    }

    public static void setRunning(boolean running) {
        GetNearByGolfCourses.running = running;
    }
}
