package unnamed;

import org.melriria.game.data.model.NearByGolfCourse;

/**
 * Loads the given nearby course with its scorecard from the server (CourseFetcher). The params passed
 * in are ignored.
 */
public final class NearbyCourseTask extends CallbackTask {

    public final NearByGolfCourse course;

    public NearbyCourseTask(final NearByGolfCourse course,
            final DataCallback callback,
            final String callerLogTag) {
        super(callback, callerLogTag);

        this.course = course;
    }

    @Override
    public NearByGolfCourse doInBackground(final Object... params) {

        return new CourseFetcher(this.course.id).call();
    }
}
