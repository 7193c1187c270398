package unnamed;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.RoundMaster;

/**
 * Sums up the round in play for the resume card: "time" (last change), "round_score" (to par),
 * "holes_played", "course" and "wall_e" (played with the classic device). The map is empty when
 * no round can be resumed (none in play, or its course is not stored).
 */
public final class OnResumeGameTask extends CallbackTask<Object, HashMap<String, Object>> {

    public OnResumeGameTask(DataCallback callback, String tag) {
        super(callback, tag);
    }

    @Override
    public HashMap<String, Object> doInBackground(Object... params) {
        HashMap<String, Object> summary = new HashMap<>();
        DatabaseManager session = DatabaseManager.getInstance();
        RoundMaster master = session.getActiveRound();
        NearByGolfCourse course = master != null ? session.getNearByGolfCourse() : null;
        if (course == null) {
            return summary;
        }
        summary.put("time", DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(master.getModifiedTimeStamp())));
        summary.put("round_score", session.getRoundScoreString());
        summary.put("holes_played", session.getNumberOfHolesPlayed());
        summary.put("course", course);
        summary.put("wall_e", session.isWalleConnected());
        return summary;
    }
}
