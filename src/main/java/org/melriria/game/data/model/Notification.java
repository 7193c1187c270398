/*
 * Turns a pushed notification (type, message, avatar, url) into a model ready to show.
 * Builder.build picks a create helper by NotificationType. Each helper sets the title, the
 * channel, a deduplicating id, the tap intent and the end of the bold sender prefix, then
 * setIntentAndSpan puts notiId on both intents and builds the bold span. Challenge types first
 * make a blocking server fetch through callChallenge, and its returned intent also carries the
 * parsed Challenge; when "extra_challenge" is missing they fall back to createEmptyNotification.
 * Ids are a type digit followed by the digits of the referenced record id, so later notifications
 * about the same record get the same id. A null result from build means no notification should be
 * posted.
 */
package org.melriria.game.data.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.data.service.GCMDeleteService;
import org.melriria.game.ui.ChallengeActivity;
import org.melriria.game.ui.FriendsProfile;
import org.melriria.game.ui.MainActivity;
import org.melriria.game.ui.MyGamesDetailsView;
import org.melriria.game.ui.NotificationsActivity;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.DatabaseManager;
import unnamed.ServerApi;
import androidx.core.app.NotificationCompat;
import unnamed.JsonUtils;
import unnamed.Logger4;
import unnamed.AppUtils;
import unnamed.GolfcourseJsonParser;
import android.util.LongSparseArray;
import unnamed.UserSession;
import unnamed.SparseUserParser;

/**
 * Extends JsonUtils so that parseNotification can call the inherited fromJson.
 */
public class Notification extends JsonUtils {

	private final static String TAG = AppUtils.getClassName(Notification.class);

	public int id;
	public String message = null;
	public String avatar = null;
	public String url = null;
	/**
	 * Exclusive end index of the bold prefix of message; setIntentAndSpan clamps it to the message
	 * length minus one.
	 */
	public int spanEnd = -1; // means not set
	public NotificationType type;
	/**
	 * Holds a NotificationManager importance on Android O and later and a Notification priority
	 * constant on older versions; the constructor and createChallengedYou choose between them by
	 * SDK level.
	 */
	public int priority;
	public String channelId;

	/**
	 * The transient members below are filled in by the Builder helpers.
	 */
	public transient Intent deleteIntent;
	public transient Spannable span;
	public transient String title = null;
	/**
	 * Intent opened on tap; setIntentAndSpan adds flags and notiId to it, so it has to be set
	 * before that call.
	 */
	public transient Intent resultIntent;
	/**
	 * Stays null unless createChallengedYou adds its accept and dismiss buttons.
	 */
	public transient ArrayList<NotificationCompat.Action> actions = null;

	/**
	 * Private, so code outside this class gets instances from Builder or parseNotification.
	 */
	private Notification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			priority = NotificationManager.IMPORTANCE_DEFAULT;
		} else {
			priority = android.app.Notification.PRIORITY_DEFAULT;
		}
	}

	public static String getTag() {
		return TAG;
	}

	public static Notification parseNotification(String notiStr) {
		return fromJson(notiStr, Notification.class);
	}

	/**
	 * Holds one Notification under construction. The constructor fills the fields common to all
	 * types, and build() then changes that same instance, so a second build call works on fields
	 * the first call already changed.
	 */
	public static class Builder {

		private final Notification noti;
		private final Context context;

		public Builder(	final Context context,
						final String message,
						final String avatar,
						final String url,
						final NotificationType type) {
			this.context = context;
			noti = new Notification();
			// Random fallback id, kept only when getId finds no digits or the type helper never
			// replaces it, as in createEmptyNotification.
			noti.id = randInt();
			noti.message = message;
			noti.avatar = avatar;
			noti.url = url;
			// Delete intent aimed at GCMDeleteService; setIntentAndSpan later adds notiId to it.
			noti.deleteIntent = new Intent(context, GCMDeleteService.class);
			noti.type = type;
		}

		/**
		 * This makes a blocking server fetch on the calling thread. For a live challenge the
		 * current user already accepted it returns the live leaderboard's intent (redirect 7), which
		 * an invite takes as "post nothing". On any exception it returns a NotificationsActivity
		 * intent without "extra_challenge", and callers test for that to fall back to the empty
		 * notification.
		 */
		private static Intent callChallenge(final Context context, final long challengeId) {

			try {
				final JSONObject response = ServerApi.fetchChallenge(challengeId, getTag());
				final Challenge challenge = Challenge.parseAll(response).get(challengeId);
				final LongSparseArray users = SparseUserParser.parseUserMap(response);

				final ArrayList<Golfcourse> courses = new ArrayList<>();
				// An absent or empty restriction leaves courses empty. Otherwise only the
				// restricted ids that also appear in the response's course map are kept, in the
				// order of the restriction.
				if (challenge.getAttributeValue().golfcourse_id_restriction != null
					&& challenge.getAttributeValue().golfcourse_id_restriction.length > 0) {

					// Create course filter list if configured otherwise all golf courses are allowed.
					final LongSparseArray golfCourseList = GolfcourseJsonParser.parseGolfcourses(response);

					for (final long restrictedId : challenge.getAttributeValue().golfcourse_id_restriction) {
						final Golfcourse restrictedGc = (Golfcourse) golfCourseList.get(restrictedId);
						if (restrictedGc != null) {
							courses.add(restrictedGc);
						}
					}
				}

				if (challenge.isLiveChallenge()) {

					// A current user's entry with status 1 has accepted: the live leaderboard opens, not the invite.
					boolean alreadyAccepted = false;
					final List<ChallengeUser> challengedUsers = ChallengeUser.parseListResponse(response);
					for (ChallengeUser user : challengedUsers) {
						// Only the first entry that matches the current user is checked; any
						// status other than 1 counts as not accepted.
						if (user.user_id == UserSession.getUserId()) {
							if (user.status == 1) {
								alreadyAccepted = true;
							}
							break;
						}
					}

					if (alreadyAccepted) {
						final Intent intent = new Intent(context, MainActivity.class);
						intent.putExtra("redirect", 7);
						intent.putExtra("challenge_id", challenge.id);
						intent.putExtra("extra_challenge", (Parcelable) challenge);
						return intent;
					}

					// Invite screen for a live challenge not yet accepted; the first allowed
					// course is wrapped as a NearByGolfCourse.
					final Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("redirect", 8);
					intent.putExtra("invite_accepted", false);
					intent.putExtra("extra_challenge", (Parcelable) challenge);
					intent.putExtra("challenge", (Parcelable) challenge);
					intent.putExtra("user", (Parcelable) users.get(challenge.user_id));
					intent.putExtra("course", (Parcelable) new NearByGolfCourse(courses.get(0)));
					return intent;

				} else {
					// Non-live challenges open ChallengeActivity with the filtered course list.
					return ChallengeActivity.newIntent(context, challenge, courses);
				}

			} catch (Exception e) {
				Logger4.error(TAG, "Handled - callChallenge:" + e, e);
			}

			return new Intent(context, NotificationsActivity.class);
		}

		private static Notification createChallengeHasEnded(final Context context, final Notification noti) {

			noti.title = context.getString(R.string.notificationTitleChallengeEnded);
			// The search runs on a lower-cased copy, so the phrase matches in any casing; when it
			// is absent the result is -1 and nothing is bolded.
			noti.spanEnd = noti.message.toLowerCase(Locale.US).indexOf(" challenge has ended");

			// All non-digits are stripped, so "challenge/123" gives 123, and "a/12/b/34" would
			// give 1234.
			final long challengeId = Integer.parseInt(noti.url.replaceAll("\\D+", ""));

			noti.resultIntent = callChallenge(context, challengeId);
			if (noti.resultIntent == null) {
				return null;
			}

			final Challenge challenge = noti.resultIntent.getParcelableExtra("extra_challenge");
			if (challenge == null) {
				return createEmptyNotification(context, noti);
			}
			// Prefix 6 marks ended challenges; challenge 123 gets notification id 6123.
			noti.id = getId("6" + challengeId, noti.id);
			noti.channelId = NotificationChannel.CHALLENGE.getChannelId(context);

			return setIntentAndSpan(noti);
		}

		private static Notification createChallengedYou(final Context context, final Notification noti) {

			noti.title = context.getString(R.string.notificationTitleChallengeInvited);

			final long challengeId = Integer.parseInt(noti.url.replaceAll("\\D+", ""));
			noti.resultIntent = callChallenge(context, challengeId);
			// Prefix 8 marks invites. The id is set before any early return, so the extras and
			// both action PendingIntents below see the same value.
			noti.id = getId("8" + challengeId, noti.id);

			// No invite to a live challenge the user already accepted.
			if (noti.resultIntent.getIntExtra("redirect", 0) == 7) {
				return null;
			}

			final Challenge challenge = noti.resultIntent.getParcelableExtra("extra_challenge");
			if (challenge == null) {
				return createEmptyNotification(context, noti);
			}

			// Live invites are dropped when the "pref_playgolf_llb" preference is false; if it is
			// unset, the resource default applies.
			if (challenge.isLiveChallenge() &&
					!MelriRiaApplication.getPreferences().getBoolean("pref_playgolf_llb",
							context.getResources().getBoolean(R.bool.pref_llb_default))) {
				return null;
			}

			// These extras feed both the foreground path and the accept button; foregroundInvite
			// overwrites "invite_accepted" with false.
			final Bundle extras = new Bundle();
			extras.putInt("notiId", noti.id);
			extras.putInt("redirect", 8);
			extras.putBoolean("invite_accepted", true);
			extras.putParcelable("extra_challenge", challenge);
			extras.putParcelable("challenge", challenge);
			extras.putParcelable("user", noti.resultIntent.getParcelableExtra("user"));
			extras.putParcelable("course", noti.resultIntent.getParcelableExtra("course"));

			// When MelriRiaApplication returns a non-empty saved value, the invite goes to
			// foregroundInvite and no notification is built.
			if (!TextUtils.isEmpty(MelriRiaApplication.getSavedValue())) {
				foregroundInvite(context, challenge, extras);
				return null; // Skip push notification
			}

			noti.spanEnd = noti.message.indexOf(" has challenged you to a");

			// Invites get the highest priority or importance available for the running SDK level.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				noti.priority = NotificationManager.IMPORTANCE_MAX;
			} else {
				noti.priority = android.app.Notification.PRIORITY_MAX;
			}

			noti.actions = new ArrayList<>(2);

			// Add accept button
			Intent intent = new Intent();
			intent.setAction(context.getString(R.string.accept_invite));
			intent.putExtras(extras);
			// Extras don't distinguish PendingIntents. The notification id is the request code,
			// so each invite gets its own PendingIntent with its own extras. The same holds for
			// dismiss.
			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(context, noti.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(R.drawable.dummy, context.getString(R.string.accept), pendingIntent);
			noti.actions.add(actionBuilder.build());

			// Add dismiss button
			final Bundle extrasCancel = new Bundle();
			extrasCancel.putInt("notiId", noti.id);

			// A different action keeps this PendingIntent separate from the accept one, even
			// though both use noti.id as the request code.
			intent = new Intent();
			intent.setAction(context.getString(R.string.dismiss_invite));
			intent.putExtras(extrasCancel);
			pendingIntent = PendingIntent.getBroadcast(context, noti.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			actionBuilder = new NotificationCompat.Action.Builder(R.drawable.dummy, context.getString(R.string.dismiss), pendingIntent);
			noti.actions.add(actionBuilder.build());

			noti.channelId = NotificationChannel.INVITED.getChannelId(context);

			return setIntentAndSpan(noti);
		}

		private static Notification createCommentedOnActivity(final Context context, final Notification noti) {

			noti.title = context.getString(R.string.notificationTitleCommentedRound);

			// The lower-cased check picks which phrase marks the end of the commenter's name, but
			// the indexOf then runs on the original casing.
			if (noti.message.toLowerCase(Locale.US).contains("commented on this activity after you")) {
				noti.spanEnd = noti.message.indexOf(" commented on this activity after you");
			} else {
				noti.spanEnd = noti.message.indexOf(" commented on your story");
			}

			noti.resultIntent = new Intent(context, NotificationsActivity.class);

			// Collects the first two digit runs of the url and leaves 0 where fewer are found;
			// "a/12/b/34" gives {12, 34}, and only ids[0] feeds the id, here 412.
			final int idsToGet = 2;
			long[] ids = new long[idsToGet];
			final Matcher m = Pattern.compile("\\d+").matcher(noti.url);
			for (int i = 0; i < idsToGet; ++i) {

				if (m.find()) {
					try {
						final String group = m.group();
						final long groupNumber = Long.parseLong(group);
						ids[i] = groupNumber;
					} catch (NumberFormatException e) {
						Logger4.error(TAG, "Handled - createCommentedOnActivity noti.url:" + noti.url + ", e:" + e, e);
					}
				}
			}
			noti.id = getId("4" + getInt(ids[0]), noti.id);
			noti.channelId = NotificationChannel.COMMENTED.getChannelId(context);

			return setIntentAndSpan(noti);
		}

		private static Notification createCommentedOnChallenge(final Context context, final Notification noti) {

			noti.title = context.getString(R.string.notificationTitleCommentedRound);

			final long challengeId = Integer.parseInt(noti.url.replaceAll("\\D+", ""));
			noti.resultIntent = callChallenge(context, challengeId);
			if (noti.resultIntent == null) {
				return null;
			}

			final Challenge challenge = noti.resultIntent.getParcelableExtra("extra_challenge");
			if (challenge == null) {
				return createEmptyNotification(context, noti);
			}

			// Cuts the message at "a Challenge Smack Talk" and appends the display name, so
			// "<name> commented on a Challenge Smack Talk" becomes "<name> commented on <display
			// name> challenge".
			noti.message = noti.message.substring(0, noti.message.indexOf("a Challenge Smack Talk"));
			noti.message += challenge.display_name + " challenge";
			noti.spanEnd = noti.message.indexOf(" commented on");
			// Prefix 5 marks comments on challenges.
			noti.id = getId("5" + challengeId, noti.id);
			noti.channelId = NotificationChannel.COMMENTED.getChannelId(context);

			return setIntentAndSpan(noti);
		}

		private static Notification createCommentedOnRound(	final Context context, final Notification noti ) {

			noti.title = context.getString(R.string.notificationTitleCommentedRound);
			noti.spanEnd = noti.message.indexOf(" commented on this round after you");

			final int idsToGet = 2;
			long[] ids = new long[idsToGet];
			final Matcher m = Pattern.compile("\\d+").matcher(noti.url);
			for (int i = 0; i < idsToGet; ++i) {
				if (m.find()) {
					try {
						ids[i] = Long.parseLong(m.group());
					} catch (NumberFormatException e) {
						Logger4.error(TAG, "Handled - createCommentedOnRound noti.url:" + noti.url + ", e:" + e, e);
					}
				}
			}

			// Blocking lookup of the second url id as a user; if the fetch fails, an empty name is
			// passed to MyGamesDetailsView.
			final User user = friendProfile(ids[1]);
			String passedUsername = "";
			if (user != null) {
				passedUsername = user.getFullName();
			}
			noti.resultIntent = MyGamesDetailsView.createIntent(context, ids[0], ids[1], passedUsername);
			// Prefix 3 is shared with createCommentedOnYourRound, so both kinds of comment on the
			// same round id get the same notification id.
			noti.id = getId("3" + getInt(ids[0]), noti.id);
			noti.channelId = NotificationChannel.COMMENTED.getChannelId(context);

			return setIntentAndSpan(noti);
		}

		private static Notification createCommentedOnYourRound(final Context context, final Notification noti) {

			noti.title = context.getString(R.string.notificationTitleCommentedRound);
			noti.spanEnd = noti.message.indexOf(" commented on your round");

			final int idsToGet = 2;
			long[] ids = new long[idsToGet];
			final Matcher m = Pattern.compile("\\d+").matcher(noti.url);
			for (int i = 0; i < idsToGet; ++i) {
				if (m.find()) {
					try {
						ids[i] = Long.parseLong(m.group());
					} catch (NumberFormatException e) {
						Logger4.error(TAG, "Handled - createCommentedOnYourRound noti.url:" + noti.url + ", e:" + e, e);
					}
				}
			}

			// Passes the signed-in user's name, whereas createCommentedOnRound passes the name of
			// the fetched friend.
			noti.resultIntent = MyGamesDetailsView.createIntent(context, ids[0], ids[1], UserSession.getUsername());
			noti.id = getId("3" + getInt(ids[0]), noti.id);
			noti.channelId = NotificationChannel.COMMENTED.getChannelId(context);

			return setIntentAndSpan(noti);
		}

		/**
		 * Keeps whatever id and spanEnd the caller already set; setIntentAndSpan clamps that
		 * spanEnd to the length of the replacement message.
		 */
		private static Notification createEmptyNotification(final Context context, final Notification noti) {
			noti.title = context.getString(R.string.app_name);
			noti.message = "New notification";
			noti.resultIntent = new Intent(context, NotificationsActivity.class);
			noti.channelId = NotificationChannel.UNKNOWN.getChannelId(context);

			return setIntentAndSpan(noti);
		}

		private static Notification createFollowingYou(	final Context context, final Notification noti ) {

			noti.title = context.getString(R.string.notificationTitleNewFollower);
			noti.spanEnd = noti.message.indexOf(" is now following you");

			// Uses Long.parseLong here, unlike the challenge helpers; prefix 1 plus the low 32
			// bits of the user id form the notification id.
			final long userListId = Long.parseLong(noti.url.replaceAll("\\D+", ""));

			noti.resultIntent = new Intent(context, FriendsProfile.class);
			noti.resultIntent = FriendsProfile.createIntent(context, userListId, false);
			noti.id = getId("1" + getInt(userListId), noti.id);
			noti.channelId = NotificationChannel.FOLLOWER.getChannelId(context);

			return setIntentAndSpan(noti);
		}

		private static Notification createJoinedChallenge(final Context context, final Notification noti) {

			noti.title = context.getString(R.string.notificationTitleChallengeJoined);

			final long challengeId = Integer.parseInt(noti.url.replaceAll("\\D+", ""));
			noti.resultIntent = callChallenge(context, challengeId);
			if (noti.resultIntent == null) {
				return null;
			}

			final Challenge challenge = noti.resultIntent.getParcelableExtra("extra_challenge");
			if (challenge == null) {
				return createEmptyNotification(context, noti);
			}

			// "<name> joined a challenge" becomes "<name> joined <display name> challenge";
			// spanEnd then points at the space before the display name, so "<name> joined" is
			// bolded.
			noti.message = noti.message.substring(0, noti.message.indexOf("a challenge"));
			noti.message += challenge.display_name + " challenge";
			noti.spanEnd = noti.message.indexOf(" " + challenge.display_name);
			// Prefix 7 marks joined challenges.
			noti.id = getId("7" + challengeId, noti.id);
			noti.channelId = NotificationChannel.CHALLENGE.getChannelId(context);

			return setIntentAndSpan(noti);
		}

		private static Notification createSignedRound( final Context context, final Notification noti) {

			noti.title = context.getString(R.string.notificationTitleRoundSigned);
			noti.spanEnd = noti.message.indexOf(" just signed a round");

			final int idsToGet = 2;
			long[] ids = new long[idsToGet];
			Matcher m = Pattern.compile("\\d+").matcher(noti.url);
			for (int i = 0; i < idsToGet; ++i) {
				if (m.find()) {
					try {
						ids[i] = Long.parseLong(m.group());
					} catch (NumberFormatException e) {
						Logger4.error(TAG, "Handled - createsignedRound noti.url:" + noti.url + ", e:" + e, e);
					}
				}
			}
			// The first two space-separated words of the trimmed message are passed as the name;
			// "A B just signed a round" gives "A B".
			String[] split = noti.message.trim().split(" ");
			noti.resultIntent = MyGamesDetailsView.createIntent(context, ids[0], ids[1], split[0] + " " + split[1]);
			// Prefix 2 marks signed rounds.
			noti.id = getId("2" + getInt(ids[0]), noti.id);
			noti.channelId = NotificationChannel.SIGNED.getChannelId(context);

			return setIntentAndSpan(noti);
		}

		/**
		 * Shows an invite without a notification. If the saved value ends with "TaggingActivity"
		 * and the active round's course is one of the challenge's allowed courses, the invite goes
		 * out as a local broadcast. Otherwise MainActivity is started in a new task.
		 */
		private static void foregroundInvite(final Context context, final Challenge challenge, final Bundle extras) {

			Logger4.debug(TAG, "foregroundInvite - Skipping push notification");

			extras.putBoolean("invite_accepted", false);
			final String savedValue = MelriRiaApplication.getSavedValue();

			if (savedValue.endsWith("TaggingActivity")) {

				final RoundMaster round = DatabaseManager.getInstance().getActiveRound();
				final long[] golfcourse_id_restriction = challenge.getAttributeValue().golfcourse_id_restriction;

				// Stays true when no round is active or the restriction list is empty, which sends
				// the invite to MainActivity.
				boolean notMatch = true;

				if (round != null) {

					for (final long r : golfcourse_id_restriction) {
						if (round.getGolfCourseId() == r) {
							notMatch = false;
							break;
						}
					}
				}

				if (!notMatch) {
					// Forward this to the activity...
					final Intent intent = new Intent("org.melriria.broadcast.tagging.INVITE");
					// The broadcast carries the time it was sent.
					extras.putLong("CALLING_TIMESTAMP", System.currentTimeMillis());
					intent.putExtras(extras);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					return;
				}
			}

			// Otherwise open the invite on the main screen.
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtras(extras);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		/**
		 * Blocking fetch of one user by id; any exception is logged and null is returned.
		 */
		private static User friendProfile(final long userId) {

			User friend = null;
			try {
				final JSONObject response = ServerApi.fetchByIdString(userId, getTag());
				final LongSparseArray list = SparseUserParser.parseUserMap(response);
				friend = (User) list.get(userId);
			} catch (Exception e) {
				Logger4.error(TAG, "Handled - friendProfile:" + e, e);
			}

			return friend;
		}

		/**
		 * Keeps only the digits of value, so "6" + 123 gives 6123; a null, empty or digit-free
		 * value returns defaultValue.
		 */
		private static int getId(final String value, final int defaultValue) {

			// Check valid string or exit with default
			if (value == null || value.length() == 0) {
				return defaultValue;
			}

			// Parse the string
			String localId = value.replaceAll("\\D+", "");

			// Check parsed string not zero or exit with default.
			if (localId.length() == 0) {
				return defaultValue;
			}

			try {
				return Integer.parseInt(localId);
			} catch (Exception e) {
				// If string greater than int maxValue then long will be used
				return Long.valueOf(Long.parseLong(localId)).intValue();
			}
		}

		/**
		 * The narrowing keeps the low 32 bits, so 4294967297 becomes 1.
		 */
		private static int getInt(final long value) {
			return Long.valueOf(value).intValue();
		}

		private static Notification setIntentAndSpan(final Notification noti) {

			// NEW_TASK lets the intent start an activity from outside one, and SINGLE_TOP reuses
			// an instance already on top. notiId goes into both the tap and delete intents, so
			// whichever one fires carries the notification's id.
			noti.resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			noti.resultIntent.putExtra("notiId", noti.id);
			noti.deleteIntent.putExtra("notiId", noti.id);

			final StyleSpan bss = new StyleSpan(Typeface.BOLD);
			noti.span = Spannable.Factory.getInstance().newSpannable(noti.message);

			// spanEnd will be set to -1 for messages we don't want bold or just can't find " name " text.
			if (noti.spanEnd != -1) {
				// Keeps setSpan in range: for "New notification" (length 16), a leftover spanEnd
				// of 20 becomes 15.
				if (noti.spanEnd >= noti.message.length()) {
					noti.spanEnd = noti.message.length() - 1;
				}

				noti.span.setSpan(bss, 0, noti.spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}

			return noti;
		}

		/**
		 * Returns a value from 10000000 to 99999998, since the bound given to nextInt is
		 * exclusive.
		 */
		private static int randInt() {
			final int MIN = 10000000;
			final int MAX = 99999999;
			return new Random().nextInt(MAX - MIN) + MIN;
		}

		/**
		 * Dispatches on type; the story and activity comment types share one helper, and any other
		 * type gets the generic text.
		 */
		public Notification build() {

			switch (noti.type) {
			case FOLLOWING_YOU:
				return createFollowingYou(context, noti);
			case SIGNED_A_ROUND:
				return createSignedRound(context, noti);
			case COMMENTED_ON_YOUR_ROUND:
				return createCommentedOnYourRound(context, noti);
			case COMMENTED_ON_THIS_ROUND_AFTER_YOU:
				return createCommentedOnRound(context, noti);
			case COMMENTED_ON_YOUR_STORY:
			case COMMENTED_ON_THIS_ACTIVITY_AFTER_YOU:
				return createCommentedOnActivity(context, noti);
			case COMMENTED_ON_CHALLENGE_SMACK_TALK:
				return createCommentedOnChallenge(context, noti);
			case JOINED_CHALLENGE:
				return createJoinedChallenge(context, noti);
			case CHALLENGE_ENDED:
				return createChallengeHasEnded(context, noti);
			case CHALLENGE_YOU:
				return createChallengedYou(context, noti);
			default:
				return createEmptyNotification(context, noti);
			}
		}
	}
}
