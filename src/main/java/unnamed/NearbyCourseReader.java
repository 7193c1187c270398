package unnamed;

import android.content.Intent;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.NearByGolfCourse;

/**
 * Reads the nearest course from a nearby-courses broadcast: its "nearby" extra holds the gzipped
 * answer, nearest course first. Null when it holds none or cannot be read.
 */
public final class NearbyCourseReader implements Callable<NearByGolfCourse> {
    public static final String TAG = AppUtils.getClassName(NearbyCourseReader.class);
    private final Intent intent;

    public NearbyCourseReader(Intent intent) {
        this.intent = intent;
    }

    @Override
    public NearByGolfCourse call() {
        try {
            JSONObject nearby = new JSONObject(AppUtils.gunzipString(intent.getByteArrayExtra("nearby")));
            for (Golfcourse course : GolfcourseJsonParser.parseNearbyCourses(nearby).values()) {
                return (NearByGolfCourse) course;
            }
        } catch (OutOfMemoryError | Exception e) {
            Logger4.error(TAG, "Handled - NearbyCourseReader:" + e, e);
        }
        return null;
    }
}
