package org.melriria.game.async;

import unnamed.AppUtils;

import java.io.Serializable;

import org.melriria.game.data.model.ActivityResponse;
import org.melriria.game.data.model.BatchAPI;
import org.melriria.game.data.model.Coach;
import org.melriria.game.data.model.ResultSetInfo;
import org.melriria.game.data.model.SettingsValue;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.User_Stats;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONObject;

import unnamed.ObjectCache;
import unnamed.UserStatsParser;
import unnamed.ApiUrls;
import unnamed.ServerApi;
import unnamed.FeedActionListener;
import unnamed.BaseProperties;
import unnamed.PreferenceStore;

import unnamed.Logger2;
import unnamed.ListenerTask;
import unnamed.RoundParser;
import unnamed.SparseUserParser;

/**
 * A task to load the user's profile information
 */
public class LoadProfileAsync extends ListenerTask<Long, LoadProfileAsync.ProfileResult, LoadProfileAsync.ProfileResult> {

	/**
	 * Serializable so it can be cached and reused as an early progress value.
	 */
	public static class ProfileResult implements Serializable {
		private static final long serialVersionUID = 4932296581195611803L;

		public User user;
		public SettingsValue attributes;
		public User_Stats stats;
		public ActivityResponse activity;
		public int totalRounds;
		public int following;
		public int follower;
		public MyLongSparseArray<Coach> coaches;
	}

	public static final String TAG = AppUtils.makeLogTag(LoadProfileAsync.class);
	public final String authToken;
	public final boolean useCache;

	public LoadProfileAsync(FeedActionListener listener, boolean useCache, String authToken) {
		super(listener, TAG);
		this.authToken = authToken;
		this.useCache = useCache;
	}

	/**
	 * longs[0] is the user id. With useCache a cached profile is published first as progress, then
	 * a fresh one is loaded and cached. On failure null is returned even if a cached profile was
	 * already published.
	 */
	public ProfileResult loadProfile(Long... longs) {
		try {

			User user;
			BatchAPI request;
			String path;
			BatchAPI.Response[] batchResults;
			long userId = longs[0];

			if (useCache) {
				ProfileResult savedProfile = ObjectCache.loadSyncTask(userId);
				if (savedProfile != null) publishProgress(savedProfile);
			}

			// create the object for request
			ProfileResult result = new ProfileResult();

			// load the user info
			JSONObject profileResponse = ServerApi.fetchByIdString(userId, authToken);

			// parse for user
			result.user = SparseUserParser.parseUserList(profileResponse).get(0);
			user = result.user;

			// parse for user attributes
			result.attributes = user.attribute_value;

			// parse for user stats
			result.stats = (UserStatsParser.parseUserStats(profileResponse)).get(0);

			// get the total number of rounds
			result.totalRounds = ResultSetInfo.parseResponse(profileResponse).total_size;
			// The round total is also kept in settings under "total_rounds".
			BaseProperties.Editor spe = PreferenceStore.getInstance().edit();
			spe.putInt("total_rounds", result.totalRounds);
			spe.apply();

			long roundId = user.last_signed_round_id;
			// With no last signed round, the first round id found in the profile response is used
			// instead, or 0 when it holds none.
			if (roundId == 0) {
				MyLongSparseArray<?> round = RoundParser.parseRounds(profileResponse);
				roundId = round.size() > 0 ? round.keyAt(0) : 0;
			}

			// build the batch request
			request = new BatchAPI();

			// add the round preview request
			path = ApiUrls.roundActivityPath(roundId, 0);
			// Responses are read by position: 0 round activity, 1 followers, 2 following, 3
			// coaches. Only total_size is read from the follower and following responses.
			request.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, path, 0));

			// add the request for the user's followers
			path = ApiUrls.userFollowersPath(userId, 0, 0);
			request.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, path, 1));

			// add the request for the user's following
			path = ApiUrls.userFollowingPath(userId, 0, 0);
			request.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, path, 2));

			// add the request for the user's coaches
			path = ApiUrls.coachPath();
			request.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, path, 3));

			batchResults = ServerApi.sendBatch(request, authToken);

			result.activity = ActivityResponse.parseResponse(batchResults[0].getBody());
			result.follower = ResultSetInfo.parseResponse(batchResults[1].getBody()).total_size;
			result.following = ResultSetInfo.parseResponse(batchResults[2].getBody()).total_size;
			result.coaches = Coach.parseResultAsMap(batchResults[3].getBody(), "objects");
			// Becomes the cached profile shown first on the next cached load.
			ObjectCache.saveSyncTask(result);
			return result;
		} catch (Exception e) {
			Logger2.error(TAG, "Handled - doInBackground:" + e, e);
			return null;
		}
	}

	@Override
	public ProfileResult doInBackground(Long... longs) {
		return loadProfile(longs);
	}
}
