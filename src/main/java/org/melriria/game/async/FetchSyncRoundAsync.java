/*
 * Loads everything a round summary screen needs, either from the server or built from a local
 * round. fetchRound sends one batch of three GET requests (shot detail, a five-item activity
 * preview and the first five comments) and reads each response by its position. Each part is
 * parsed only if its response succeeded, so any field may stay null. The round detail is also
 * merged into the per-user round cache, and the whole result is saved to the cache. loadSyncRound
 * chooses between the server path and the local path from its third parameter, and turns any
 * exception into a null result.
 */
package org.melriria.game.async;

import unnamed.AppUtils;

import android.accounts.NetworkErrorException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.melriria.game.data.model.ActivityComment;
import org.melriria.game.data.model.ActivityResponse;
import org.melriria.game.data.model.BatchAPI;
import org.melriria.game.data.model.FriendsRoundData;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.User_Stats;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ObjectCache;
import unnamed.ApiUrls;
import unnamed.ServerApi;
import unnamed.FeedActionListener;
import unnamed.Logger2;
import unnamed.ListenerTask;
import unnamed.SparseUserParser;

/**
 * A task to fetch info about a round
 */
public class FetchSyncRoundAsync extends ListenerTask<Long, Object, FetchSyncRoundAsync.SyncRoundResult> {

	/**
	 * Log tag; it is also passed to fetchUserStats.
	 */
	public static final String TAG = AppUtils.makeLogTag(FetchSyncRoundAsync.class);

	/**
	 * An object that contain info about the round before uploading
	 */
	public static class SyncRoundResult implements Serializable {
		/**
		 * Fixed so that cached SyncRoundResult objects written earlier can still be read back
		 * after the class changes.
		 */
		private static final long serialVersionUID = 1252937627130183298L;

		/**
		 * fetchRound always replaces a missing note with an empty string, but fetchLocalRound
		 * leaves it null.
		 */
		public String note;
		public FriendsRoundData friendsRound;
		/**
		 * Empty in a local result; null after fetchRound when the comment request fails.
		 */
		public ArrayList<ActivityComment> activityCommentList;
		public ActivityResponse activityResponse;
		/**
		 * Null when the comment request fails, when it returns no comments, or when a local result
		 * has no cached user.
		 */
		public MyLongSparseArray<User> userList;
	}

	public final String authToken;

	public FetchSyncRoundAsync(String authToken, FeedActionListener listener) {
		super(listener, TAG);
		this.authToken = authToken;
	}

	public static SyncRoundResult fetchRound(long roundId, long userId, String authToken) throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException, JSONException {

		BatchAPI request;
		BatchAPI.Response[] batchResults;
		String path;
		SyncRoundResult result;
		User_Stats userStats;

		// create the object for request
		request = new BatchAPI();

		// add request for the hole detail
		path = ApiUrls.shotPath(roundId);
		// The response to this request is read back from batchResults[0]; the activity and comment
		// requests are read from indexes 1 and 2 in the same way.
		request.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, path, 0));

		// add request for the preview activity list
		path = ApiUrls.roundActivityPath(roundId, 5);
		request.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, path, 1));

		// add request for the round comment
		path = ApiUrls.roundCommentsPath(roundId, 5, 0);
		request.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, path, 2));

		// send the batch request
		batchResults = ServerApi.sendBatch(request, authToken);

		result = new SyncRoundResult();

		// parse the result for hole detail
		if (batchResults[0].isSuccessful()) {
			result.friendsRound = new FriendsRoundData(batchResults[0].getBody(), roundId);
			// User stats come from a separate server call outside the batch, so a failure there
			// throws and loadSyncRound returns null.
			userStats = ServerApi.fetchUserStats(TAG, userId);
			result.friendsRound.setUsersLongestDriveDistance(userStats.longest_drive_distance);
			// Adds or replaces this round, keyed by its round id, in the user's cached round list
			// and writes the list back.
			MyLongSparseArray<FriendsRoundData> friendsRoundList = ObjectCache.loadLongSparseArrayById(userId);
			friendsRoundList.put(result.friendsRound.getRoundId(), result.friendsRound);
			// save the object in cache file
			ObjectCache.saveLongSparseArrayById(friendsRoundList, userId);
		}

		// parse the result for the activity list
		if (batchResults[1].isSuccessful()) {
			result.activityResponse = ActivityResponse.parseResponse(batchResults[1].getBody());
			// The note sits under "round" and then under the round id as a string: for roundId 42
			// it is read from round["42"].notes.
			JSONObject roundList = batchResults[1].getBody().optJSONObject("round");
			if (roundList != null) {
				JSONObject round = roundList.optJSONObject(String.valueOf(roundId));
				if (round != null) result.note = round.optString("notes");
			}
		}

		// set the note if it is null
		if (result.note == null) result.note = "";

		// parse the result for the comment list
		if (batchResults[2].isSuccessful()) {
			result.activityCommentList = ActivityComment.parseActivityCommentResult(batchResults[2].getBody());
			// Users are parsed only when at least one comment came back.
			if (!result.activityCommentList.isEmpty()) {
				result.userList = SparseUserParser.parseUserMap(batchResults[2].getBody());
			}
		}

		// save the result in the cache file
		ObjectCache.saveFriendsRound(result);

		return result;
	}

	/**
	 * Builds a result with no network access: round data from the local play id, an empty comment
	 * list, and the cached current user as the only user.
	 */
	public static SyncRoundResult fetchLocalRound(long playGolfRoundId) {

		SyncRoundResult result = new SyncRoundResult();
		result.friendsRound = new FriendsRoundData(playGolfRoundId);
		result.activityCommentList = new ArrayList<>(0);

		// load the current user
		User currentUser = ObjectCache.loadUser();
		// With no cached user, userList stays null.
		if (currentUser != null) {
			result.userList = new MyLongSparseArray<>(1);
			result.userList.put(currentUser.getId(), currentUser);
		}

		return result;
	}

	public SyncRoundResult loadSyncRound(Long... params) {
		try {
			// The parameters are the round id, user id and local play id, in that order; fewer
			// than three throws, and the catch below returns null. Example: (10, 7, 0) fetches
			// round 10 for user 7; (10, 7, 55) builds local round 55.
			long roundId = params[0];
			long userId = params[1];
			long playGolfRoundId = params[2];
			return playGolfRoundId != 0
					? fetchLocalRound(playGolfRoundId)
					: fetchRound(roundId, userId, authToken);
		} catch (Exception e) {
			// Network, timeout and JSON errors all end here; the listener receives null.
			Logger2.error(TAG, "Handled - doInBackground:" + e, e);
			return null;
		}
	}

	@Override
	public SyncRoundResult doInBackground(Long... params) {
		return loadSyncRound(params);
	}
}
