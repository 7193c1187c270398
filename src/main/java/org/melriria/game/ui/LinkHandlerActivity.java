/*
 * Turns an incoming link into an in-app screen. Links with the app scheme are handed to
 * BranchLinkHandler. Any other link goes to UrlResolveTask, which requests the URL without
 * following redirects, reads the Location header, ensures a login, and then picks a call* helper
 * by keywords found in that location. Each helper fetches data through ServerApi and builds the
 * target intent, returning null on any exception. openResult then launches the intent, or falls
 * back to MainActivity when it is null, and finishes this activity.
 */
package org.melriria.game.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.User;
import org.json.JSONObject;

import unnamed.ServerApi;
import unnamed.BranchLinkHandler;
import unnamed.Logger4;
import unnamed.AppUtils;
import unnamed.GolfcourseJsonParser;
import unnamed.RoundParser;
import android.util.LongSparseArray;
import unnamed.UserSession;
import unnamed.SparseUserParser;

/**
 * Handle specific links opened from external apps.
 */
public class LinkHandlerActivity extends DataDroidActivity {
	public static final String TAG = AppUtils.makeLogTag(LinkHandlerActivity.class);

	/**
	 * All digits in the location are joined into the id. For example, a path ending in
	 * challenge/15 gives 15, so the location must carry no digits other than the id. A live
	 * challenge opens MainActivity with redirect code 8, passing the challenge, its owner and the
	 * first restricted course. Other challenges open ChallengeActivity with every restricted
	 * course that the response also contains.
	 */
	public static Intent callChallenge(Context context, String urlPath) {
		Intent intent = null;
		try {
			// Get the challenge ID
			long challengeId = Integer.parseInt(urlPath.replaceAll("\\D+", ""));

			JSONObject json = ServerApi.fetchChallenge(challengeId, TAG);

			Challenge challenge = Challenge.parseAll(json).get(challengeId);
			if(challenge.isLiveChallenge()) {
				User owner = SparseUserParser.parseUserMap(json).get(challenge.user_id);
				Golfcourse golfcourse = null;
				if( challenge.getAttributeValue().golfcourse_id_restriction != null &&
							challenge.getAttributeValue().golfcourse_id_restriction.length > 0) {
					golfcourse = GolfcourseJsonParser.parseGolfcourses(json).get(challenge.getAttributeValue().golfcourse_id_restriction[0]);
				}

				intent = new Intent(context, MainActivity.class);
				intent.putExtra("redirect", 8);
				intent.putExtra("challenge", (Parcelable) challenge);
				intent.putExtra("user", (Parcelable) owner);
				intent.putExtra("course", (Parcelable) new NearByGolfCourse(golfcourse));

			} else {
				ArrayList<Golfcourse> selectedCourses = new ArrayList<>();
				if( challenge.getAttributeValue().golfcourse_id_restriction != null &&
							challenge.getAttributeValue().golfcourse_id_restriction.length > 0) {
					LongSparseArray courses = GolfcourseJsonParser.parseGolfcourses(json);

					// Ids listed in the restriction but absent from the parsed response are
					// skipped rather than added as nulls.
					for(long courseId : challenge.getAttributeValue().golfcourse_id_restriction) {
						Golfcourse c = (Golfcourse) courses.get(courseId);
						if(c != null) {
							selectedCourses.add(c);
						}
					}
				}

				intent = ChallengeActivity.newIntent(context, challenge, selectedCourses);
			}

		} catch(Exception e) {
			Logger4.error(TAG, "Handled - callChallenge:" + e, e);
		}

		return intent;
	}

	/**
	 * The name is everything after the text player/. The first user in the by-name lookup is
	 * opened; an empty result throws, is logged, and yields null.
	 */
	public static Intent callPlayer(Context context, String urlPath) {
		Logger4.debug(TAG,"callPlayer:" + urlPath);
		Intent intent = null;
		try {
			String name = urlPath.substring(urlPath.indexOf("player/") + 7);
			List<User> userList = SparseUserParser.parseUserList(ServerApi.fetchByName(name, TAG));
			User user = userList.get(0);

			intent = FriendsProfile.createIntent(context, user.getId());

		} catch(Exception e) {
			Logger4.error(TAG, "Handled - callPlayer:" + e, e);
		}

		return intent;
	}

	public static Intent callRound(Context context, String urlPath) {
		Logger4.debug(TAG,"callRound:" + urlPath);
		Intent intent = null;
		try {
			// Parse their intended destination for further processing
			String[] urlParts = urlPath.split("/");
			String roundSegment = urlParts[6];
			int endIndex = roundSegment.indexOf('?');
			long roundId = Long.parseLong(endIndex < 0 ? roundSegment : roundSegment.substring(0, endIndex));

			// Retrieve the relevant data for that screen
			LongSparseArray rounds = RoundParser.parseRounds(ServerApi.fetchRound(roundId, TAG));
			Round round = (Round) rounds.get(rounds.keyAt(0));
			List<User> userList = SparseUserParser.parseUserList(ServerApi.fetchByIdString(round.userId, TAG));
			User user = userList.get(0);

			intent = MyGamesDetailsView.newIntent(context, roundId, user.getId(), user.firstname);

		} catch(Exception e) {
			Logger4.error(TAG, "Handled - callRound:" + e, e);
		}

		return intent;
	}

	/**
	 * The round id is every digit in the path, and hole_id must be a numeric query parameter. The
	 * main screen and the round details are started before returning, so they sit beneath the
	 * tagging screen that openResult launches last.
	 */
	public static Intent callRoundWithHole(Context context, String urlPath) {
		Logger4.debug(TAG, "callRound:" + urlPath);
		Intent intent = null;
		try {
			Uri uri = Uri.parse(urlPath);
			String path = uri.getPath();

			Set<String> args = uri.getQueryParameterNames();

			String holeId = uri.getQueryParameter("hole_id");

			long roundId = Long.parseLong(path.replaceAll("\\D+", ""));
			LongSparseArray rounds = RoundParser.parseRounds(ServerApi.fetchRound(roundId, TAG));
			Round round = (Round) rounds.get(rounds.keyAt(0));
			List<User> userList = SparseUserParser.parseUserList(ServerApi.fetchByIdString(round.userId, TAG));
			User user = userList.get(0);

			Intent mainIntent = new Intent(context, MainActivity.class);
			Intent roundDetailsIntent = MyGamesDetailsView.newIntent(context, roundId, user.getId(), user.firstname);

			context.startActivity(mainIntent);
			context.startActivity(roundDetailsIntent);
			intent = PostTaggingActivity.createIntent(context, roundId, 1L, user.id,
					Long.valueOf(holeId));

		} catch(Exception e) {
			Logger4.error(TAG, "Handled - callRound:" + e, e);
		}

		return intent;
	}

	public static String getTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_handler);
	}

	/**
	 * Storing the new intent lets onStart read the latest link instead of the one that first
	 * created the activity.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Resolution begins in onStart, after the layout is set in onCreate; the non-scheme path runs
	 * off the main thread in UrlResolveTask.
	 */
	@Override
	public void onStart() {
		super.onStart();

		Uri data = getIntent().getData();

		// Pass app-scheme links to the deep link handler
		if (data != null && data.toString().startsWith("gyggolf")) {
			BranchLinkHandler.initSession(this, data);

		} else {
			// Process the incoming data ourselves
			new UrlResolveTask(this).execute(new Uri[]{data});
		}
	}

	@Override
	public String getScreenName() {
		return TAG;
	}

	public static class UrlResolveTask extends BackgroundTask {
		/**
		 * Holding the activity only weakly lets it be collected while the network work runs; both
		 * task stages then return early with nothing launched.
		 */
		public final WeakReference activityRef;

		public UrlResolveTask(LinkHandlerActivity activity) {
			super(LinkHandlerActivity.getTag());
			this.activityRef = new WeakReference(activity);
		}

		/**
		 * Redirects are not followed, so a redirect response's Location header can be read as the
		 * real destination. The login check comes before the location checks, so a needed login
		 * wins over any destination. A null location yields null, and openResult then falls back
		 * to MainActivity. A null data uri throws inside the try and is logged, with the same
		 * result.
		 */
		public Intent resolveRedirect(Uri... args) {
			LinkHandlerActivity activity = (LinkHandlerActivity)this.activityRef.get();
			if(activity == null) {
				return null;

			} else {
				Intent intent = null;
				HttpURLConnection conn = null;

				try {
					Logger4.debug(LinkHandlerActivity.getTag(), "GetUrl - Uri:" + args[0].toString());
					conn = (HttpURLConnection)(new URL(args[0].toString())).openConnection();
					conn.setInstanceFollowRedirects(false);
					conn.connect();
					int responseCode = conn.getResponseCode();
					Logger4.debug(LinkHandlerActivity.getTag(), "responseCode:" + responseCode);
					String location = conn.getHeaderField("Location");
					Logger4.debug(LinkHandlerActivity.getTag(), "location:" + location);

					// Check for a session requirement
					intent = resolveLoginIntent(activity, args[0]);
					if(intent != null) {
						return intent;
					}

					// Verify the location value
					if(location == null) {
						return null;
					}

					// Parse and handle the intended destination
					if(location.contains("bnc.lt")) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));

					} else if(location.contains("challenge")) {
						intent = callChallenge(activity, location);

					} else if(location.contains("round") && !location.contains("hole_id")) {
						intent = callRound(activity, location);

					} else if(location.contains("round") && location.contains("hole_id")) {
						intent = callRoundWithHole(activity, location);

					} else if(location.contains("player")) {
						intent = callPlayer(activity, location);
					}

				} catch(Exception e) {
					Logger4.error(LinkHandlerActivity.getTag(), "Handled - GetUrl.doInBackground:" + e, e);
				} finally {
					if(conn != null) {
						conn.disconnect();
					}
				}

				return intent;
			}
		}

		/**
		 * NEW_TASK is added to every intent launched here, including the fallback. Finishing
		 * afterwards keeps this pass-through screen out of the back stack.
		 */
		public void openResult(Intent intent) {
			super.onPostExecute(intent);

			LinkHandlerActivity activity = (LinkHandlerActivity) activityRef.get();
			if (activity == null) {
				return;
			}

			if(intent == null) {
				intent = new Intent(activity, MainActivity.class);
			}

			// Launch the proper activity
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);

			// Remove our activity from the running stack
			activity.finish();
		}

		@Override
		public Object doInBackground(Object[] params) {
			return resolveRedirect((Uri[])params);
		}

		@Override
		public void onPostExecute(Object object) {
			openResult((Intent)object);
		}
	}

	/**
	 * Returns null when saved credentials log in, which tells resolveRedirect to go on to the
	 * destination. When either credential is empty or the login throws, it returns a LoginActivity
	 * intent carrying the original link as data, plus an isLinkHandler flag.
	 */
	public final Intent loginSilentlyIntent(Uri data) {
		if( TextUtils.isEmpty(UserSession.getUsername()) ||
				TextUtils.isEmpty(UserSession.getPassword())) {
			// Open our login activity with the intended location data
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setData(data);
			intent.putExtra("isLinkHandler", true);

			return intent;
		}

		try {
			ServerApi.loginWithSavedCredentials(LinkHandlerActivity.getTag());
			return null;

		} catch(Exception e) {
			Logger4.error(LinkHandlerActivity.getTag(), "LoginUserSilently - " + e, e);

			// Open our login activity with the intended location data
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setData(data);
			intent.putExtra("isLinkHandler", true);

			return intent;
		}
	}

	public static Intent resolveLoginIntent(LinkHandlerActivity activity, Uri data) {
		return activity.loginSilentlyIntent(data);
	}
}
