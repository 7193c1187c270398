package unnamed;

import android.app.Activity;

import org.melriria.game.data.model.RoundMaster;

/**
 * The leaderboard of a round whose game type is none of stroke, match or Nassau: the challenge that
 * the screen was opened for, else the challenge of the round in play, shown like a stroke play
 * leaderboard.
 */
public class MatchAdapter extends ChallengeLeaderboardAdapter {

    public MatchAdapter(Activity activity, int[] cellSizes, RoundSessionManager session,
                        UsersCallback usersCallback, FailureListener failureListener) {
        super(activity, challengeOf(activity, session), cellSizes, false, session, usersCallback, failureListener);
    }

    /** The screen's challenge, else the round in play's; 0, which loads nothing, when neither has one. */
    private static long challengeOf(Activity activity, RoundSessionManager session) {
        long challengeId = activity.getIntent().getLongExtra("extra_challenge_id", 0);
        if (challengeId != 0) return challengeId;
        RoundMaster master = session != null ? session.getRoundMaster() : null;
        return master != null ? master.getChallengeId() : 0;
    }
}
