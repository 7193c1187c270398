/*
 * Fetches the user's challenge list and stores two sets of challenge ids in shared preferences.
 * Challenges the current user owns go into one set and all the others into the other set. Joined
 * entries whose challenge_user status is 3 are then dropped. Nothing is written when the device is
 * offline, when the response is null or has no "challenge" key, or when anything throws, so in
 * those cases the previously stored sets stay as they were. There is no listener, and the task
 * always returns null.
 */
package org.melriria.game.async;

import unnamed.AppUtils;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.data.model.Challenge;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ServerApi;
import unnamed.Logger2;
import unnamed.NetworkUtils;
import unnamed.ListenerTask;
import unnamed.ConnectionState;

/**
 * A task to store the ids of the joined and created challenges in the SharedPreferences
 */
public class GetJoinedChallengesAsync extends ListenerTask<Object, Object, Void> {

    public static final String TAG = AppUtils.makeLogTag(GetJoinedChallengesAsync.class);

    public final String authToken;

    public GetJoinedChallengesAsync(String authToken) {
        super(null, TAG);
        this.authToken = authToken;
    }

    @Override
    public Void doInBackground(Object[] objects) {

        if (NetworkUtils.isConnected()) {

            try {
                // Network errors from this call are caught below and only logged.
                JSONObject response = ServerApi.fetchChallengeList(1000, authToken);

                // stop if the response contains no challenges
                if ( response == null ||
                    !response.has("challenge")) {
                    return null;
                }

                // extract the JSONArray object from the JSONObject
                JSONArray challengeArray = response.getJSONArray("challenge");

                // Parse the JSONArray to add Challenge objects to the return list
                Set<String> joinedIds = new HashSet<>();
                Set<String> createdIds = new HashSet<>();
                for(int i=0; i<challengeArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) challengeArray.get(i);
                    Challenge challenge = Challenge.parseString(jsonObject.toString());
                    // Ownership is decided by comparing the challenge's user_id with the logged-in
                    // user id.
                    if (challenge.user_id == ConnectionState.getUserId()) createdIds.add(String.valueOf(challenge.id));
                    else joinedIds.add(String.valueOf(challenge.id));
                }

                // remove challenges that are being removed
                JSONObject cur = response.optJSONObject("challenge_user");
                if (cur != null) {
                    // Iterates over a copy because removing from a HashSet while looping over it
                    // would throw ConcurrentModificationException.
                    Set<String> joinedIdsCopy = new HashSet<>(joinedIds);
                    for(String id : joinedIdsCopy) {
                        JSONObject challengeUser = cur.optJSONObject(id);
                        // Only joined ids are filtered. An id that has no challenge_user entry is
                        // kept, and getInt throws when "status" is missing, which skips the write
                        // below.
                        if (challengeUser != null && challengeUser.getInt("status") == 3) {
                            joinedIds.remove(id);
                        }
                    }
                }

                // Both sets are replaced together, and apply() saves them in the background.
                SharedPreferences.Editor editor = MelriRiaApplication.getPreferences().edit();
                editor.putStringSet("joined_challenges", joinedIds);
                editor.putStringSet("created_challenges", createdIds);
                editor.apply();

            } catch (Exception e) {
                Logger2.error(TAG, "Handled - GetJoinedChallenges:" + e, e);
            }
        }
        return null;
    }
}
