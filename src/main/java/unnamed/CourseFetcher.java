/*
 * A Callable that fetches one course by id from the server and parses the course object keyed by
 * that id under golfcourse. It attaches the first parsed scorecard when any exist. Any exception,
 * including a missing key, is logged and yields null, so callers must check for null.
 */
package unnamed;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.ScorecardAPI;
import org.melriria.game.data.model.object.MyLongSparseArray;

/**
 * Loads a course from the server with its scorecard (hole indices and tees). Any failure is
 * logged and gives null.
 */
public final class CourseFetcher implements Callable<NearByGolfCourse> {
    public static final String TAG = AppUtils.getClassName(CourseFetcher.class);
    private final long courseId;

    public CourseFetcher(long courseId) {
        this.courseId = courseId;
    }

    @Override
    public NearByGolfCourse call() {
        try {
            JSONObject response = ServerApi.fetchByUrl(ApiUrls.golfcourseUrl(courseId), TAG);
            NearByGolfCourse course = NearByGolfCourse.parseString(
                    response.getJSONObject("golfcourse").getJSONObject(String.valueOf(courseId)).toString());
            MyLongSparseArray<ScorecardAPI> scorecards = ScorecardAPI.parseAllScoreCardAPI(response);
            if (scorecards.size() > 0) {
                course.scorecard = scorecards.valueAt(0);
            }
            return course;
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - CourseFetcher.call:" + e, e);
            return null;
        }
    }
}
