/*
 * Loads a round summary without contacting the server. It uses the same parameter layout as
 * FetchSyncRoundAsync: a non-zero third value builds the local round, otherwise the cached result
 * is looked up by the round id in the first value. Any exception is logged and gives null.
 */
package org.melriria.game.async;

import unnamed.AppUtils;

import unnamed.ObjectCache;
import unnamed.FeedActionListener;
import unnamed.Logger2;
import unnamed.ListenerTask;

/**
 * A task to retrieve current rounds from cache
 *
 */
public final class GetCacheGameSummaryAsync extends ListenerTask<Long, Void, FetchSyncRoundAsync.SyncRoundResult> {

    public static final String TAG = AppUtils.makeLogTag(GetCacheGameSummaryAsync.class);

    public GetCacheGameSummaryAsync(FeedActionListener listener) {
        super(listener, TAG);
    }

    @Override
    public FetchSyncRoundAsync.SyncRoundResult doInBackground(Long... longs) {
        try {
            long currentSyncTaskId = longs[2];
            return currentSyncTaskId != 0
                    ? FetchSyncRoundAsync.fetchLocalRound(currentSyncTaskId)
                    : ObjectCache.loadFriendsRoundById(longs[0]);
        } catch (Exception e) {
            Logger2.error(TAG, "Handled - GetCacheGameSummaryAsync.doInBackground:" + e, e);
            return null;
        }
    }
}
