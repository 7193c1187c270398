/*
 * For each challenge id, fetches the challenge and sets on it the current user's status from the
 * response's challenge-user list. It then publishes the challenge as progress while the loop
 * continues. The return value is the golf course map from the last response that contained both
 * the requested challenge and a "golfcourse" key, or null if none did. Network and future failures
 * for one id are logged, and the loop moves on to the next id.
 */
package org.melriria.game.async;

import android.accounts.NetworkErrorException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.ChallengeUser;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import unnamed.Logger4;
import unnamed.ServerApi;
import unnamed.UserSession;

public class RoundChallengeTask extends CallbackTask {

    public static final String logTag = AppUtils.getClassName(RoundChallengeTask.class);

    public MyLongSparseArray loadChallenges(Long... longs) {
        MyLongSparseArray result = null;

        for (Long challengeId : longs) {
            try {
                JSONObject response = ServerApi.fetchChallenge(challengeId, logTag);
                // parseAll gives every challenge in the response keyed by id; only the requested
                // one is kept, and a missing one is skipped.
                Challenge challenge = Challenge.parseAll(response).get(challengeId.longValue());
                for (ChallengeUser user : ChallengeUser.parseListResponse(response)) {
                    // If several entries match the current user, the status of the last one wins.
                    if (challenge != null && user.user_id == UserSession.getUserId()) {
                        challenge.logUserStatus = user.status;
                    }
                }
                if (challenge != null) {
                    // Each challenge is published as soon as it is ready, before the next id is
                    // fetched.
                    publishProgress(new Challenge[]{challenge});
                    if (response.has("golfcourse")) {
                        result = Golfcourse.parseResultAsMap(response);
                    }
                }
            } catch (InterruptedException | ExecutionException | TimeoutException | NetworkErrorException e) {
                Logger4.error(logTag, "Handled - RoundChallengeListener:" + e, e);
            }
        }
        return result;
    }

    public RoundChallengeTask(DataCallback listener) {
        super(listener, logTag);
    }

    @Override
    public Object doInBackground(Object[] objArr) {
        return loadChallenges((Long[]) objArr);
    }
}
