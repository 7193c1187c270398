/*
 * Picks a location, fetches weather for it from the server, and replaces the stored weather rows
 * with the new samples. The location comes from the stored nearby course, or from the last known
 * location when there is no course or its coordinates are both 0. When no location can be found,
 * nothing is fetched. The stored rows are the current sample followed by the hourly samples.
 */
package org.melriria.game.data.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.room.GygDatabase;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.DatabaseManager;
import unnamed.LocationUpdates;
import unnamed.Logger4;
import unnamed.ServerApi;
import unnamed.WeatherSample;

public final class WeatherService extends IntentService {

    public static final Companion companion = new Companion();
    /**
     * Assigned in the static block at the end of the class, which runs before any constructor
     * passes it to the superclass.
     */
    private static final String TAG;

    public WeatherService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger4.verbose(TAG, "onHandledIntent", null, 4, null);
        NearByGolfCourse nearbyCourse = DatabaseManager.getInstance().getNearByGolfCourse();

        Location location;
        if ((nearbyCourse != null) && (nearbyCourse.getLatLng() != null)) {
            LatLng latLng = nearbyCourse.getLatLng();

            location = new Location(LocationManager.GPS_PROVIDER);
            // The stored course counts as unset only when both coordinates are 0. For
            // example, -33.9, -70.6 is used because it is not 0, 0.
            if (latLng.latitude == 0.0 && latLng.longitude == 0.0) {
                // This may be null, in which case no weather is fetched.
                Location lastKnown = LocationUpdates.getLastKnownLocation();
                location = lastKnown;
            } else {
                location.setLatitude(latLng.latitude);
                location.setLongitude(latLng.longitude);
            }

        } else {
            location = LocationUpdates.getLastKnownLocation();
        }

        String TAG = WeatherService.TAG;
        Logger4.verbose(TAG, "onHandledIntent - location: " + location, null, 4, null);
        LatLng latLng;
        latLng = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;

        if (latLng != null) {
            try {
                // optJSONObject returns null for a missing key, so a reply without "data",
                // "currently" or "hourly" ends in an exception that the catch logs.
                JSONObject jsonData = ServerApi.fetchWeather(latLng, TAG).optJSONObject("data");
                JSONObject jsonCurrent = jsonData.optJSONObject("currently");
                // Old rows are deleted before the new list is built and inserted.
                GygDatabase.Companion.getInstance().weatherDao().deleteAll();
                WeatherSample currTimeProvider = new WeatherSample(jsonCurrent);

                Logger4.verbose(TAG, "weather before:" + currTimeProvider, null, 4, null);
                // The time of the current sample is converted before the hourly entries are
                // compared with it.
                currTimeProvider.setTime(WeatherSample.Companion.convertTime(currTimeProvider.getTime()));
                Logger4.verbose(TAG, "weather after:" + currTimeProvider, null, 4, null);
                JSONArray jsonDataArray = jsonData.optJSONObject("hourly").optJSONArray("data");
                int size = jsonDataArray.length();
                // Sized for the current sample plus every hourly entry.
                List timeProviders = new ArrayList(size + 1);

                timeProviders.add(currTimeProvider);
                size = jsonDataArray.length();

                // Hourly entries, skipping the one at the current time
                for (int i = 0; i < size; ++i) {
                    jsonCurrent = jsonDataArray.optJSONObject(i);
                    WeatherSample otherProvider = new WeatherSample(jsonCurrent);

                    // Samples are compared by getTime value; any hourly entry with a different
                    // time is kept.
                    if (currTimeProvider.getTime() != otherProvider.getTime()) {
                        timeProviders.add(otherProvider);
                    }
                }

                // The current sample is always first in the list, followed by the hourly samples
                // in the server's order.
                GygDatabase.Companion.getInstance().weatherDao().insertAll(timeProviders);
            } catch (Exception e) {
                Logger4.error(WeatherService.TAG, "Handled - onHandledIntent: " + e, e);
            }
        }
    }

    static {
        String className = AppUtils.getClassName(WeatherService.class);

        TAG = className;
    }

    public static final class Companion {
        public Companion() {
        }

    }
}
