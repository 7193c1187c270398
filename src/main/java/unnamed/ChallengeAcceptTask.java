/*
 * Accepts a challenge for the signed-in user on a background thread and reports the outcome
 * through the optional callback. run fetches the challenge and stops with an "already accepted"
 * failure if the user's own entry has status 1. A team challenge then sends one batch that adds
 * the user to their team and to the challenge. Any other challenge type asks the server whether
 * the user is in the challenge. Success calls onAccept with the challenge and course; a false
 * result or any exception ends in the generic connection failure.
 */
package unnamed;

import android.content.Context;

import org.melriria.game.data.model.BatchAPI;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.ChallengeUser;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.TeamUser;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Accept a challenge.
 */
public class ChallengeAcceptTask implements Runnable {
    /**
     * Tag passed to every server call and log line in this task.
     */
    public static final String TAG = AppUtils.getClassName(ChallengeAcceptTask.class);

    // What challenge to accept?
    public final Challenge challenge;

    // Where's the challenge?
    public final NearByGolfCourse course;

    // receives the result
    public final InvitedFragment.InviteCallback callback;
    public final Context context;

    /**
     * The callback may be null; each use below checks it first.
     */
    public ChallengeAcceptTask(Context context, Challenge challenge, NearByGolfCourse course, InvitedFragment.InviteCallback callback) {
        this.context = context;
        this.challenge = challenge;
        this.course = course;
        this.callback = callback;
    }

    /**
     * Perform challenge accept process.
     */
    @Override
    public void run() {
        // With no context the task ends at once and no callback is made.
        if (this.context == null) {
            return;
        }

        try {
            // check if we are already on the challenge
            JSONObject json = ServerApi.fetchChallenge(this.challenge.id, TAG);

            // check whether our own challenge user has already accepted
            for (ChallengeUser user : ChallengeUser.parseListResponse(json)) {
                // Only the signed-in user's entry matters, and the break below stops the scan at
                // that entry whether or not it has accepted.
                if (user.user_id != UserSession.getUserId()) {
                    continue;
                }
                // Status 1 counts as already accepted, so no request is sent.
                if (user.status == 1) {
                    if (this.callback != null) {
                        this.callback.onFailure("Challenge already accepted");
                    }
                    return;
                }
                break;
            }

            boolean added = false;

            // accept challenge, if a team challenge - let's batch and then we have the response
            if ("team".equals(this.challenge.challenge_type.name)) {
                // Only the first TeamUser that matches the session user is used, since the break
                // after the batch ends the loop; if none matches, added stays false and the
                // failure callback runs.
                for (TeamUser user : TeamUser.parseListResponse(json)) {
                    if (user.user_id != UserSession.getUserId()) {
                        continue;
                    }
                    JSONObject userTeamObj = new JSONObject("{'user_id'=" + user.user_id + "}");

                    // Fill request object.
                    final BatchAPI.Request userTeamReq = new BatchAPI.Request(1, "team/" + user.team_id + "/user", 1, userTeamObj);

                    JSONObject userChallObj = new JSONObject("{\"user_id\":[" + user.user_id + "]}");


                    final BatchAPI.Request userChallReq = new BatchAPI.Request(1, "challenge/" + this.challenge.id + "/user", 2, userChallObj);

                    // Fill batch object
                    BatchAPI requestBody = new BatchAPI();
                    // The team request goes in before the challenge request, so the challenge
                    // response comes last.
                    requestBody.addRequest(userTeamReq);
                    requestBody.addRequest(userChallReq);

                    // Send batch request.
                    BatchAPI.Response[] response = ServerApi.sendBatch(requestBody, TAG);

                    int len = response.length;
                    boolean lastAdded = false;
                    int i = 0;

                    // The loop breaks on the first failed response or empty body, which leaves i
                    // below len.
                    for (; i < len; i++) {
                        BatchAPI.Response result = response[i];
                        if (!result.isSuccessful()) {
                            break;
                        }

                        JSONObject resultBody = result.getBody();
                        if (resultBody == null) {
                            break;
                        }
                        JSONArray addedUserIds = resultBody.optJSONArray("added_user_id");

                        // lastAdded is overwritten on each pass, so only the last response decides
                        // it: two successful responses, the first listing the user and the second
                        // listing nobody, give false.
                        lastAdded = addedUserIds != null && addedUserIds.length() > 0 && addedUserIds.getLong(0) == UserSession.getUserId();
                    }

                    // every response has to succeed
                    added = i >= len && lastAdded;
                    break;
                }
            } else {
                // put to the challenge list
                added = ServerApi.isUserInChallenge(this.challenge.id, TAG);
            }

            if (added) {
                // callback accept with challenge ID
                if (this.callback != null) {
                    this.callback.onAccept(this.challenge, this.course);
                }
                return;
            }

            // Reached when added is false; control falls through to the failure callback.
            Logger4.info(TAG, "Issue accepting challenge");
        } catch (Exception e) {
            // JSON parse errors and server errors land here too, and they also end in the failure
            // callback below.
            Logger4.error(TAG, "Handled - AcceptChallenge:" + e, e);
        }

        // callback failure with error message
        if (this.callback != null) {
            this.callback.onFailure("Unable to accept challenge. Make sure you are connected to the Internet");
        }
    }
}
