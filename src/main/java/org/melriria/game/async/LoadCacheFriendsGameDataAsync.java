/*
 * Builds the friends game list from stored data without a server request. Rounds cached for the
 * current user are merged with locally synced rounds, sorted, and passed to the same builder the
 * network task uses, which turns them into a FriendsGameResult. The log tag is created lazily from
 * the class on first use and is shared by all instances.
 */
package org.melriria.game.async;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.melriria.game.data.model.CustomRound;
import org.melriria.game.data.model.MapMarkerOption;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.UserSession;
import kotlin.Lazy;
import unnamed.LazyKt;
import unnamed.ObjectCache;
import kotlin.jvm.internal.Reflection;

public final class LoadCacheFriendsGameDataAsync extends CallbackTask<Object, LoadFriendsGameDataAsync.FriendsGameResult> {
    /**
     * Holds the static helpers. Its marker constructor only delegates to the no-argument one.
     */
    public static final CacheCompanion companion = new CacheCompanion(null);
    public static final Lazy logTagHolder = LazyKt.lazy(
            () -> AppUtils.makeLogTag(Reflection.getOrCreateKotlinClass(LoadCacheFriendsGameDataAsync.class)));

    public static final class CacheCompanion {
        public CacheCompanion(DefaultConstructorMarker marker) {
            this();
        }

        // True when there are no game items or no map markers.
        public final boolean hasCachedData(LoadFriendsGameDataAsync.FriendsGameResult data) {
            // For example, the single placeholder row that buildResult makes for no rounds has
            // markersOp left null, so this gives true.
            ArrayList gameItems = data.gameItems;
            boolean empty = true;
            if (gameItems != null && !gameItems.isEmpty()) {
                MapMarkerOption[] markersOp = data.markersOp;
                if (markersOp != null && markersOp.length != 0) {
                    empty = false;
                }
            }
            return empty;
        }

        public CacheCompanion() {
        }

        public final String getLogTag() {
            return (String) LoadCacheFriendsGameDataAsync.getLogTagHolder().getValue();
        }
    }

    public LoadCacheFriendsGameDataAsync(DataCallback callback) {
        super(callback, companion.getLogTag());
    }

    @Override
    public LoadFriendsGameDataAsync.FriendsGameResult doInBackground(Object... params) {
        // The cache is keyed by the current user id.
        LinkedHashMap customRounds = ObjectCache.loadLinkedHashMap(UserSession.getUserId());
        if (customRounds != null && !customRounds.isEmpty()) {
            LinkedHashMap syncRounds = RoundsLoadAsync.getSyncRounds(UserSession.getUserId());
            // putAll lets a synced round replace a cached one under the same key. When the cache
            // is missing or empty, the synced rounds are used alone.
            customRounds.putAll(syncRounds);
        } else {
            customRounds = RoundsLoadAsync.getSyncRounds(UserSession.getUserId());
        }
        CustomRound.sort(customRounds);
        LoadFriendsGameDataAsync.FriendsGameResult result = LoadFriendsGameDataAsync.createFriendsResult(customRounds);
        return result;
    }

    public static final Lazy getLogTagHolder() {
        return LoadCacheFriendsGameDataAsync.logTagHolder;
    }

    /**
     * Returns hasCachedData unchanged, so it is true for a result with no rows or no markers.
     */
    public static final boolean isCachedDataValid(LoadFriendsGameDataAsync.FriendsGameResult data) {
        return companion.hasCachedData(data);
    }
}
