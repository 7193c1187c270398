/*
 * Fetches one page of activity events, from either the general feed or one user's events, and
 * parses it into an ActivityResponse that the base task hands to the callback. Pages are fixed at
 * 50 items.
 */
package org.melriria.game.async;

import android.accounts.NetworkErrorException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.melriria.game.data.model.ActivityResponse;
import org.json.JSONObject;

import unnamed.ActivityTab;
import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import unnamed.Logger4;
import unnamed.ServerApi;

public class LoadActivityFeedAsync extends CallbackTask<Integer, ActivityResponse> {
    public static final String logTag = AppUtils.getClassName(LoadActivityFeedAsync.class);
    public final ActivityTab.Tab type;
    public final long userId;
    public final String authToken;

    public LoadActivityFeedAsync(ActivityTab.Tab type, long userId, String authToken, DataCallback callback) {
        super(callback, logTag);
        this.type = type;
        this.userId = userId;
        this.authToken = authToken;
    }

    @Override
    public ActivityResponse doInBackground(Integer... params) {
        long id;
        JSONObject response = null;
        try {
            // The single parameter is passed through as the second paging argument, after the
            // fixed size of 50.
            int count = params[0].intValue();
            // The per-user endpoint is used only for the USER tab with a non-zero userId. For
            // example, USER with userId 0, or any other tab, loads the general feed.
            if (this.type != ActivityTab.Tab.USER || (id = this.userId) == 0) {
                response = ServerApi.fetchFeed(50, count, this.authToken);
            } else {
                response = ServerApi.fetchUserEventsRange(id, 50, count, this.authToken);
            }
            return ActivityResponse.parseResponse(response);
        } catch (InterruptedException | NetworkErrorException | TimeoutException | ExecutionException e) {
            // The listed network and concurrency exceptions give null. Other exceptions are not
            // caught here.
            Logger4.exception(logTag, "Handled - doInBackground:" + e, e);
            return null;
        }
    }
}
