/*
 * Asks the server to load another user's round data for the signed-in user, and returns whether
 * the call finished without an exception.
 */
package org.melriria.game.async;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import unnamed.Logger4;
import unnamed.ServerApi;
import unnamed.UserSession;

public class RoundShotLoadAsync extends CallbackTask<Long, Boolean> {
    public static final String logTag = AppUtils.makeLogTag(RoundShotLoadAsync.class);

    public Boolean loadShotData(Long... longs) {
        try {
            long userId = longs[0];
            // An id of 0 is rejected without a request; a missing or null first argument throws
            // and ends as false.
            if (userId == 0) {
                return false;
            }

            long currentUserId = UserSession.getUserId();
            ServerApi.loadFriendsRound(userId, currentUserId, logTag);
            return true;
        } catch (Exception e) {
            Logger4.logError(logTag, "Handled - LoadRoundShotData.doInBackground: " + e, e);
        }

        return false;
    }

    public RoundShotLoadAsync(DataCallback callback) {
        super(callback, logTag);
    }

    @Override
    public Boolean doInBackground(Long... params) {
        return loadShotData(params);
    }
}
