/*
 * Sends a feed item's like state to the server on a background thread, and CallbackTask passes the
 * result to the listener.
 */
package org.melriria.game.async;

import org.melriria.game.data.model.ActivityFeed;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import unnamed.Logger4;
import unnamed.ServerApi;

public class ActivityFeedLikeAsync extends CallbackTask {


    public static final String TAG = AppUtils.makeLogTag(ActivityFeedLikeAsync.class);

    public final ActivityFeed feed;

    public ActivityFeedLikeAsync(ActivityFeed feed, DataCallback listener) {

        super(listener, TAG);

        this.feed = feed;
    }


    /**
     * Sends you_like exactly as it is now. Returns null on success and the feed on failure or
     * exception, so a non-null result means the call did not succeed.
     */
    public ActivityFeed toggleLike(Void... params) {
        boolean success = false;

        try {
            success = ServerApi.setActivityLike(feed.id, feed.you_like, TAG);

        } catch (Exception e) {
            Logger4.logException(TAG, "Handled - run:" + e, e);
        }

        return success ? null : feed;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // execute() comes with no arguments, which the untyped varargs make an Object[], not a Void[].
        return toggleLike();
    }
}
