package org.melriria.game.async;

import android.location.Location;

import java.util.Locale;

import org.melriria.game.data.model.BatchAPI;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import unnamed.Logger4;
import unnamed.ServerApi;

/**
 * Fetches the courses near a location in one batch: the user's profile first, then the nearby
 * courses with their scorecards. The result is the batch's responses, or null when it failed.
 */
public class NearbyCoursesAsync extends CallbackTask<Location, BatchAPI.Response[]> {
    public static final String TAG = AppUtils.getClassName(NearbyCoursesAsync.class);

    public NearbyCoursesAsync(DataCallback callback) {
        super(callback, TAG);
    }

    public final void fetchNearbyCourses(Location[] locations) {
        execute(locations);
    }

    @Override
    protected BatchAPI.Response[] doInBackground(Location... locations) {
        Location location = locations[0];
        BatchAPI batch = new BatchAPI();
        batch.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, "user/profile.json", 0));
        batch.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, String.format(Locale.US,
                "golfcourse/nearby.json?lat=%f&lng=%f&with[]=scorecard", location.getLatitude(), location.getLongitude()), 1));
        try {
            return ServerApi.sendBatch(batch, TAG);
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - fetchNearbyCourses:" + e, e);
            return null;
        }
    }
}
