package unnamed;

import android.app.Activity;

import org.melriria.game.data.model.RoundMaster;

/**
 * The leaderboard of a round whose game type is none of stroke, match or Nassau: the challenge of
 * the round in play, shown like a stroke play leaderboard.
 */
public class MatchAdapter extends LeaderboardAdapter2 {

    public MatchAdapter(Activity activity, int[] cellSizes, RoundSessionManager session,
                        UsersCallback usersCallback, FailureListener failureListener) {
        super(activity, challengeOf(session), cellSizes, false, session, usersCallback, failureListener);
    }

    /** 0, which loads nothing, when no round is in play. */
    private static long challengeOf(RoundSessionManager session) {
        RoundMaster master = session != null ? session.getRoundMaster() : null;
        return master != null ? master.getChallengeId() : 0;
    }
}
