/*
 * Picks, on a background task, the cached golf course nearest the last known device location.
 * doInBackground loads every cached course and blocks until the last location is available. It
 * then scans the courses for the smallest distance. It returns null when the cache is null or the
 * scan finds nothing. It returns the first cached course when no location is known.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.object.MyLongSparseArray;

public final class NearestCourseTask extends CallbackTask {

    public NearestCourseTask(DataCallback callback, String taskName) {
        super(callback, taskName);
        Preconditions4.checkNotNullParameter(callback, "listener");
        Preconditions4.checkNotNullParameter(taskName, "taskName");
    }

    @Override
    public NearByGolfCourse doInBackground(Object... params) {
        Preconditions4.checkNotNullParameter(params, "params");
        final MyLongSparseArray<NearByGolfCourse> downCourses = ObjectCache.loadLongSparseArrayAll();
        if (downCourses == null) {
            return null;
        }
        Location location = LocationUpdates.Companion.getLastLocationBlocking();
        // Starting at MAX_VALUE lets the first measured course become the initial best. The strict
        // comparison keeps the earlier course on ties: distances 5, 2, 2 select the second course.
        double smallestDistance = Double.MAX_VALUE;
        NearByGolfCourse smallestCourse = null;
        if (location == null) {
            // With no location and an empty cache, the result stays null.
            if (!downCourses.isEmpty()) {
                List<NearByGolfCourse> courses = downCourses.asList();
                Preconditions4.checkNotNullExpressionValue(courses, "downCourses.asList()");
                smallestCourse = CollectionsKt.first(courses);
            }
        } else {
            List<NearByGolfCourse> values = downCourses.asList();
            Preconditions4.checkNotNullExpressionValue(values, "downCourses.asList()");
            for (NearByGolfCourse it : values) {
                // Built from the same location on each pass, so the result matches building it
                // once before the loop.
                LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
                LatLng courseLatLng = it.getLatLng();
                Preconditions4.checkNotNullExpressionValue(courseLatLng, "it.latLng");
                double distance = MapUtil.distance(current, courseLatLng);
                if (distance < smallestDistance) {
                    smallestDistance = distance;
                    smallestCourse = it;
                }
            }
        }
        return smallestCourse;
    }
}
