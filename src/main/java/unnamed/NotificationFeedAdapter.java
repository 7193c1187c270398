/*
 * Shows a user's notifications in a RecyclerView with sticky day headers, turning each one into an
 * HTML sentence with an avatar and a relative time, and opening a matching screen when a row is
 * tapped. The adapter starts empty, loads the cached feed on the given executor, and swaps it in
 * on the UI thread. Later pages arrive through setFeeds, and binding the last row asks the
 * activity for the next page. Each page merge and each tap writes the whole feed back to
 * ObjectCache, so read state survives a reload.
 */
package unnamed;

import androidx.core.app.TaskStackBuilder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.melriria.game.R;
import org.melriria.game.data.model.ActivityComment;
import org.melriria.game.data.model.ActivityFeed;
import org.melriria.game.data.model.ActivityResponse;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.NotificationAdapterFeeds;
import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.Round_Stats;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.UserNotification;
import org.melriria.game.ui.ChallengeActivity;
import org.melriria.game.ui.CoachNotesActivity;
import org.melriria.game.ui.DataDroidActivity;
import org.melriria.game.ui.FeedActivity;
import org.melriria.game.ui.FriendsProfile;
import org.melriria.game.ui.MainActivity;
import org.melriria.game.ui.MyGamesDetailsView;
import org.melriria.game.ui.NotificationsActivity;
import org.melriria.game.ui.OverviewActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for notification rows that also supplies sticky headers. Rows whose getHeaderId values
 * match share one header, which groups notifications by day.
 */
public class NotificationFeedAdapter extends RecyclerView.Adapter<NotificationFeedAdapter.ItemViewHolder>
        implements StickyHeaderAdapter<NotificationFeedAdapter.TitleViewHolder> {

    /**
     * Log tag passed to every log call in this file, including those in the static nested holders.
     */
    public final static String TAG = AppUtils.getClassName(NotificationFeedAdapter.class);

    public final LayoutInflater inflater;
    /**
     * Current merged feed. It is null until the cache load or the first page lands, and
     * getItemCount treats that as zero rows. It is replaced on page 0 and appended to otherwise.
     */
    public NotificationAdapterFeeds feeds;

    /**
     * Parses created_utc_timestamp for getHeaderId. The constructor sets its zone to UTC, so a
     * stamp is read as UTC rather than as device-local time.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public final NotificationsActivity activity;

    /**
     * Reads the cached feed through the executor so the cache read does not run during
     * construction. The list shows nothing until that load posts back.
     */
    public NotificationFeedAdapter(final NotificationsActivity activity, Executor executor) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        executor.execute(() -> { showCachedFeeds(activity); });
    }

    /**
     * Called on the UI thread from showCachedFeeds. Treating the cache as page 0 replaces any feed
     * already present.
     */
    private void applyFeeds(final NotificationAdapterFeeds feeds) {
        setFeeds(feeds, 0);
        notifyDataSetChanged();
    }

    /**
     * Runs on the executor thread and touches no views itself. It hops to the UI thread because
     * adapter notifications must happen there. A null cache or activity leaves the list empty.
     */
    private void showCachedFeeds(final NotificationsActivity activity) {
        final NotificationAdapterFeeds feeds = ObjectCache.loadNotificationFeeds();
        if (feeds != null && activity != null) {
            activity.runOnUiThread(() -> { applyFeeds(feeds); });
        }
    }

    /**
     * Merges one page of results. With no feed yet, or on page 0, the incoming feed replaces the
     * old one. For a later page, such as page 2 after 20 rows, addNotificationFeeds appends onto
     * the existing object. The merged feed is saved back to the cache every time, including when
     * the cached feed itself is being applied.
     */
    public void setFeeds(final NotificationAdapterFeeds nextFeeds, int page) {
        if (feeds == null || page == 0) {
            this.feeds = nextFeeds;
        } else {
            feeds.addNotificationFeeds(nextFeeds);
        }
        notifyDataSetChanged();
        ObjectCache.saveNotificationFeeds(feeds);
    }

    @Override
    public TitleViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View headerView = inflater.inflate(R.layout.notification_title_row, parent, false);
        return new TitleViewHolder(headerView);
    }

    /**
     * Binds the row, then treats reaching the last row as a request for more. With 20 items,
     * binding position 19 calls loadNextPage. The call repeats whenever that row is rebound,
     * because this adapter keeps no in-flight flag of its own.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder itemHolder, int position) {
        itemHolder.bind(feeds, position);
        if(position >= getItemCount() - 1){
            activity.loadNextPage();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.notification_item_row, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Row holder that renders one notification and handles its tap. It keeps the feed from the
     * last bind so the tap can resolve ids into users, activities, courses and challenges.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Notification from the most recent bind. onClick acts on it, so the holder must be bound
         * before a click can arrive.
         */
        public UserNotification notification;

        public final ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * Avatar options used by every bind of this holder. Nothing is kept in the memory cache,
         * the disk cache is used, and the view is cleared before each load so a recycled row does
         * not keep its previous picture while loading.
         */
        public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.avatar) // Show this resource if the image URI is empty
                .showImageOnFail(R.drawable.avatar) // Show this resorce if any error occurs
                .cacheInMemory(false)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(5)) // Rounded Corners for the imags.
                .build();
        /**
         * Each holder keeps its own formatter because SimpleDateFormat is not thread-safe. Its zone
         * is set to UTC in the constructor, matching getHeaderId.
         */
        public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        /**
         * Row container whose background reflects the notification's workflow_status.
         */
        public final ConstraintLayout layout;

        public final ImageView avatarView;
        public final TextView titleView;
        public final TextView dateView;
        /**
         * Context of the row view. markAsRead casts it to DataDroidActivity, and openNotification
         * starts activities from it.
         */
        public final Context context;
        /**
         * Feed from the last bind. openNotification reuses it for lookups, and onClick saves it to
         * keep the read state.
         */
        public NotificationAdapterFeeds feeds;

        /**
         * Looks up the row's views once and registers the holder as the click listener for the
         * whole row.
         */
        public ItemViewHolder(final View itemView) {
            super(itemView);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            context = itemView.getContext();
            avatarView = (ImageView) itemView.findViewById(R.id.imgIcon);
            titleView = (TextView) itemView.findViewById(R.id.txtTitle);
            dateView = (TextView) itemView.findViewById(R.id.txtDate);
            layout = (ConstraintLayout) itemView.findViewById(R.id.notfiLayout);
            itemView.setOnClickListener(this);
        }

        /**
         * Builds the row text as HTML, then fills in the time and avatar and picks a background.
         * Most types start with the actor's bold white name and append a phrase, while several
         * types replace the builder and drop that prefix. A notification without data returns
         * before anything is set, leaving the row's views as they were.
         */
        public void bind(NotificationAdapterFeeds feeds, int position) {
            this.feeds = feeds;
            notification = feeds.notificationFeedList.get(position);

            final UserNotification.Data data = notification.data;
            if (data == null) return;

            StringBuilder str = new StringBuilder();

            // The actor comes from the feed's user map first and falls back to the user embedded
            // in the notification data. The name prefix, the avatar and several messages all
            // depend on this user.
            User user = feeds.userList.get(data.user_id);
            if (user == null) {
                user = data.user;
            }
            str.append("<font color=\"#FFFFFF\"><b>");
            str.append(user.getFullName());
            str.append("</b></font>");

            // The type id selects the sentence. A type with no case here shows only the actor's
            // name.
            switch (notification.notification_type_id) {
                case 2:
                case 12:

                    // Both comment types read the commented activity. When the recipient owns it,
                    // the text says "commented on your round" and adds the course name and the
                    // comment when those are in the feed's maps.
                    final ActivityFeed activityFeed = feeds.activityList.get(notification.data.activity_id);
                    if (notification.user_id == activityFeed.user_id) {
                        Golfcourse golfcourse = feeds.golfCourseList.get(data.golfcourse_id);
                        if (golfcourse != null) {
                            str.append(" commented on your round at ");
                            str.append("<font color=\"#FFFFFF\"><b>");
                            str.append(golfcourse.name);
                            ActivityComment comment = feeds.activityCommentList.get(data.activity_comment_id);
                            if (comment != null) {
                                str.append(":\"");
                                str.append(comment);
                                str.append("\"</b></font>.");
                            } else {
                                str.append("</b></font>.");
                            }
                        } else {
                            str.append(" commented on your round.");
                        }

                        break;
                    }

                    // Otherwise the recipient is a third party. If the commenter also owns the
                    // activity, the text says "his round"; otherwise it names the owner. With no
                    // owner in the map, a generic phrase is used.
                    final User owner = feeds.userList.get(activityFeed.user_id);
                    if (owner != null) {
                        if (data.user_id == activityFeed.user_id) {
                            str.append(" also commented on his round.");
                        } else {
                            str.append(" also commented on <font color=\"#FFFFFF\"><b>");
                            str.append(owner.getFullName());
                            str.append("</b></font> round.");
                        }
                    } else {
                        str.append(" also commented on the round you comment on.");
                    }
                    break;
                case 3:
                    str.append(" now follows you.");
                    break;
                case 8:
                    // The round-signed text names the course only when the course is in the feed's
                    // course map.
                    Golfcourse golfcourse = feeds.golfCourseList.get(data.golfcourse_id);

                    if (golfcourse != null) {
                        str.append(" signed a round at <font color=\"#FFFFFF\"><b>");
                        str.append(golfcourse.name);
                        str.append("</b></font>.");
                    } else {
                        str.append(" signed a new round.");
                    }
                    break;
                case 4:
                    // Types 4 and 5 discard the actor's name and show fixed text.
                    str = new StringBuilder("Receive updates on <font color=\"#FFFFFF\"><b>PAR PILOT</b></font> products and services.");
                    break;
                case 5:
                    str = new StringBuilder("Receive tips and tricks from <font color=\"#FFFFFF\"><b>PAR PILOT</b></font>.");
                    break;
                // Types 13, 14, 16 and 17 keep the actor prefix and add the challenge display
                // name. Types 15 and 18 rebuild the sentence so it starts with "The".
                case 13: //invited
                    str.append(" invited you to the ");
                    str.append("<font color=\"#FFFFFF\"><b>");
                    str.append(data.challenge.display_name);
                    str.append("</b></font>");
                    str.append(" challenge.");
                    break;
                case 14: //deleted
                    str.append(" deleted the ");
                    str.append("<font color=\"#FFFFFF\"><b>");
                    str.append(data.challenge.display_name);
                    str.append("</b></font>");
                    str.append(" challenge.");
                    break;
                case 15: //end
                    str = new StringBuilder("The ");
                    str.append("<font color=\"#FFFFFF\"><b>");
                    str.append(data.challenge.display_name);
                    str.append("</b></font>");
                    str.append(" you've participated has ended. See where you stand in this challenge.");
                    break;
                case 16:
                    str.append(" has placed #1 in the ");
                    str.append("<font color=\"#FFFFFF\"><b>");
                    str.append(data.challenge.display_name);
                    str.append("</b></font>");
                    str.append(" challenge.");
                    break;
                case 17://join
                    str.append(" joined the ");
                    str.append("<font color=\"#FFFFFF\"><b>");
                    str.append(data.challenge.display_name);
                    str.append("</b></font>");
                    str.append(" challenge.");

                    break;
                case 18: //end
                    str = new StringBuilder("The ");
                    str.append("<font color=\"#FFFFFF\"><b>");
                    str.append(data.challenge.display_name);
                    str.append("</b></font>");
                    str.append(" challenge has ended. See where ");
                    str.append("<font color=\"#FFFFFF\"><b>");
                    str.append(user.getFullName());
                    str.append("</b></font>");
                    str.append(" placed in this challenge.");
                    break;
                // Rebuilds the text with the actor first. When the course is missing from the map,
                // its name is empty, which leaves an empty bold span at the end.
                case 20:
                    str = new StringBuilder("<font color=\"#FFFFFF\"><b>");
                    str.append(user.getFullName());
                    str.append("</b></font>");

                    str.append(" has challenged you to a <font color=\"#FFFFFF\"><b>");
                    str.append(data.challenge.display_name);
                    str.append("</b></font> competition at <font color=\"#FFFFFF\"><b>");
                    Golfcourse challengeCourse =  feeds.golfCourseList.get(data.golfcourse_id);
                    str.append(challengeCourse != null ? challengeCourse.name : "");
                    str.append("</b></font>.");
                    break;
                // A marketing message shows only its body text, with no actor name.
                case 21://message marketing
                    str = new StringBuilder("<font color=\"#FFFFFF\"><b>");
                    str.append(data.message.body_text);
                    str.append("</b></font>");
                    break;
                // Like notifications look up the liked activity. A missing activity gives type -1,
                // which matches no inner case and leaves only the actor's name.
                case 22:
                    str = new StringBuilder("<font color=\"#FFFFFF\"><b>");
                    str.append(user.getFullName());
                    str.append("</b></font>");

                    ActivityFeed feed = feeds.activityList.get(data.activity_id);
                    NotificationFeedAdapter.getTag();
                    new StringBuilder().append("getViewTypeOne feed:").append(feed);
                    int type = -1;
                    if (feed != null) {
                        type = feed.type;
                    }

                    switch (type) {
                        // Activity type 1 reports the score and the course. A missing context
                        // gives score 0 and an empty course name, producing "... where you shot 0
                        // at ."
                        case 1:
                            str.append(" liked your activity, where you shot <font color=\"#FFFFFF\"><b>");
                            ActivityFeed.Context activity_context = feed.context;
                            Round_Stats round_stats = activity_context != null && activity_context.round_stats != null ?
                                    activity_context.round_stats : null;
                            str.append(round_stats != null ? round_stats.score : 0);
                            str.append("</b></font>");
                            str.append(" at <font color=\"#FFFFFF\"><b>");
                            Golfcourse golf_course = activity_context != null && activity_context.golf_course != null ?
                                    activity_context.golf_course : null;
                            str.append(golf_course != null ? golf_course.name : "");
                            str.append("</b></font>.");
                            break;
                        // Activity type 1105 names the challenge taken from the liked activity's
                        // own data.
                        case 1105:
                            str.append(" liked your comment from <font color=\"#FFFFFF\">");
                            str.append("<b>");
                            str.append(feed.data.challenge.display_name);
                            str.append("</b></font>");
                            break;
                    }

                    break;
                // Type 23 keeps the actor prefix. Types 24 and 25 append the subject of the
                // coaching topic.
                case 23: //coaching started
                    str.append(" has added you as their coach.");
                    break;
                case 24: //coach notes added
                case 25: //coach notes added
                    str.append(" has left a note on ");
                    str.append("<font color=\"#FFFFFF\"><b>");
                    str.append(data.topic.getSubject());
                    str.append("</b></font>");
                    break;
            }
            // HtmlUtils turns the font and bold tags into spans for the title view.
            Spanned span = HtmlUtils.fromHtml(str.toString());
            titleView.setText(span);

            // The stamp is parsed as UTC and compared with the current UTC time. Any failure,
            // including a null stamp, is logged and the date text cleared.
            final String time = notification.created_utc_timestamp;
            try {
                final Date date = dateFormat.parse(time);
                final Date now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
                final String text = TimeAgoFormatter.formatTimeAgo(date, now);

                dateView.setText(text);
            } catch (Exception e) {
                Logger4.logError(TAG, "Handled - getViewTypeOne:" + e, e);
                dateView.setText("");
            }

            // The avatar's %SIZE% placeholder becomes "small". A value without "http", such as a
            // path starting with "//", gets the "http:" scheme prepended. Users without an avatar
            // get the bundled drawable.
            String imgUrl = null;
            if(!TextUtils.isEmpty(user.avatar)){
                String avatar = user.avatar.replace("%SIZE%", "small");
                if (!avatar.contains("http")) {
                    avatar = "http:" + avatar;
                }
                imgUrl = avatar;

            } else {
                // The user id is stored as the tag first. The check below then replaces it with
                // the drawable URI string, because a numeric id never equals that string.
                avatarView.setTag(user.id);
                imgUrl = "drawable://" + R.drawable.avatar;
            }

            // The view tag remembers the last URL loaded, so rebinding a row to the same URL skips
            // a second load and fade.
            if(!imgUrl.equals(avatarView.getTag())){
                avatarView.setTag(imgUrl);

                imageLoader.displayImage(imgUrl, avatarView, displayOptions,
                        new FadeInImageListener(imgUrl));
            }

            // workflow_status picks the background: 1 and 2 use the activity feed background, 3
            // the read one, and 0 sets none.
            switch (notification.workflow_status) {
                case 0:
                    break;
                case 1:
                    layout.setBackgroundResource(R.drawable.activityfeedbackground);
                    break;
                case 2:
                    layout.setBackgroundResource(R.drawable.activityfeedbackground);
                    break;
                case 3:
                    layout.setBackgroundResource(R.drawable.readfeedbackground);
                    break;
            }
        }

        /**
         * Shows an info dialog whose button starts the given intent directly, without the back
         * stack that openNotification builds.
         */
        public final void showExpiredDialog(final Intent intent) {
            DialogHelper.showInfo(context,
                    context.getString(R.string.oops),
                    context.getString(R.string.live_leaderboard_expired),
                    (v) -> { launchIntent(intent, v); });
        }

        /**
         * Sends a PUT that sets status 3 for one id; for id 42 the body is
         * {'workflow_status':{'3':[42]}}, which org.json parses despite the single quotes. The
         * reply is only logged, and a failed request leaves the local read state exactly as
         * onClick set it.
         */
        public final void markAsRead(long id) {
            try {
                String url = ApiUrls.notificationUrl();
                String body = "{'workflow_status':{'3':[" + id + "]}}";
                String screenName = ((DataDroidActivity)context).getScreenName();

                final ApiJsonRequest request = new ApiJsonRequest
                        (Request.Method.PUT, url, new JSONObject(body), successListener(),
                                errorListener(), screenName);

                RequestQueue2.getInstance().add(request);
            } catch (JSONException e) {
                Logger4.logError(TAG, "Handled - updateWorkFlowStatus:" + e, e);
            }
        }

        /**
         * Volley errors from markAsRead are logged and otherwise ignored.
         */
        public final Response.ErrorListener errorListener() {
            return error -> { logVolleyError(error); };
        }

        public static void logVolleyError(VolleyError error) {
            Logger4.logError(TAG, "Handled - markAsRead:" + error, error);
        }

        public static void logMarkAllSuccess(JSONObject response) {
            NotificationFeedAdapter.getTag();
            new StringBuilder().append("createGetMarkAllSuccessListener: ").append(response.toString());
        }

        /**
         * Raw listener type. The cast inside assumes ApiJsonRequest delivers a JSONObject.
         */
        public final Response.Listener successListener() {
            return (response) -> { logMarkAllSuccess((JSONObject) response); };
        }

        /**
         * Marks the row read before opening it. The background and status change at once, then
         * openNotification posts to the server and starts the screen. The feed is saved last so
         * the read state survives a cache reload.
         */
        @Override
        public void onClick(View v) {
            ConstraintLayout layout = (ConstraintLayout) v.findViewById(R.id.notfiLayout);
            this.layout.setBackgroundResource(R.drawable.readfeedbackground);
            notification.workflow_status = 3;
            openNotification(notification);
            ObjectCache.saveNotificationFeeds(feeds);
        }

        /**
         * A null intent is ignored, so the dialog simply closes without navigating.
         */
        private void launchIntent(final Intent intent, View v) {
            if (intent != null) {
                context.startActivity(intent);
            }
        }

        /**
         * Resolves the notification into one or more target intents. When any are built, they
         * start on a back stack of MainActivity, then NotificationsActivity, then the targets, so
         * Back returns through the list. Types without a case here, such as 14, are only marked
         * read.
         */
        public final void openNotification(final UserNotification notification){
            markAsRead(notification.id);
            TaskStackBuilder taskStack = TaskStackBuilder.create(context);
            Intent intents[] = null;

            switch (notification.notification_type_id){
                case 2:
                case 12:

                    // The activity is wrapped in a one-item ActivityResponse for FeedActivity.
                    // When its round is known, the round's course is written into the activity's
                    // context, which changes the object held in the feed's activity map.
                    final ActivityFeed activityFeed = feeds.activityList.get
                            (notification.data.activity_id);
                    final Round round = feeds.rounds.get(activityFeed.data.round_id);
                    if (round != null && activityFeed.context != null) {
                        Golfcourse golfcourse = feeds.golfCourseList.get(round.golfcourseId);
                        activityFeed.context.golf_course = golfcourse;
                    }

                    final ActivityResponse response = new ActivityResponse();
                    response.activities = new ActivityFeed[]{activityFeed};

                    // The feed opens for the notification's recipient, taken from the user map.
                    final User notificationUser = feeds.userList.get(notification.user_id);
                    Intent intent = FeedActivity.newUserIntent(context,
                            Enums.CommentType.ACTIVITY.ordinal(), notificationUser, response, 0);

                    intents = new Intent[] { intent };

                    break;
                case 3:
                    intent = FriendsProfile.createIntent(context, notification.data.user_id);
                    intents = new Intent[] { intent };
                    break;
                // Opens the round details for the actor, using the same map-then-embedded fallback
                // as bind.
                case 8:
                    User user = feeds.userList.get(notification.data.user_id);
                    if (user == null) {
                        user = notification.data.user;
                    }
                    intent = MyGamesDetailsView.newIntent(context, notification.data.round_id,
                            user.getId(), user.getFullName());
                    intents = new Intent[] { intent };
                    break;
                // Challenge types go one of three ways. A live challenge where the user's
                // challenge status is 3 opens redirect 8 with the challenge, user and course, or
                // shows the expiry dialog if the challenge has ended. Any other live challenge
                // opens redirect 7 by id. All other challenges open ChallengeActivity.
                case 13:
                case 15:
                case 16:
                case 17:
                case 18:
                case 20:
                    if (notification.data != null) {
                        final Challenge challenge = notification.data.challenge;

                        if (challenge != null && challenge.isLiveChallenge() &&
                                notification.data != null &&
                                notification.data.challengeUser != null &&
                                notification.data.challengeUser.status == 3) {

                            // The expired path returns early, so no back stack is built and the
                            // tap only shows the dialog.
                            if (notification.data.challenge.isChallengeExpired()) {
                                intent = new Intent(context, MainActivity.class);
                                intent.putExtra("redirect", 7);
                                intent.putExtra("challenge_id", notification.data.challenge.id);
                                showExpiredDialog(intent);
                                return;
                            }

                            intent = new Intent(context, MainActivity.class);
                            intent.putExtra("redirect", 8);
                            intent.putExtra("invite_accepted", false);
                            intent.putExtra("extra_challenge", (Parcelable) notification.data.challenge);
                            intent.putExtra("challenge", (Parcelable) notification.data.challenge);
                            intent.putExtra("user", (Parcelable) notification.data.user);
                            intent.putExtra("course", (Parcelable) new NearByGolfCourse(notification.data.course));
                            intents = new Intent[] { intent };
                            break;
                        }

                        if (challenge != null && challenge.isLiveChallenge()) {
                            intent = new Intent(context, MainActivity.class);
                            intent.putExtra("redirect", 7);
                            intent.putExtra("challenge_id", notification.data.challenge.id);
                            intents = new Intent[] { intent };
                            break;
                        }

                        // Only restricted courses present in the feed's course map are passed on.
                        // An exception while reading the restriction is logged, and the screen
                        // opens with whatever courses were collected so far.
                        ArrayList<Golfcourse> golfcourses = new ArrayList<>();
                        try {
                            if (challenge != null
                                    && challenge.getAttributeValue().golfcourse_id_restriction.length > 0) {
                                for (long golfcourseId :
                                        challenge.getAttributeValue().golfcourse_id_restriction) {
                                    Golfcourse golfcourse = feeds.golfCourseList.get(golfcourseId);
                                    if (golfcourse != null) {
                                        golfcourses.add(golfcourse);
                                    }
                                }
                            }
                        } catch (Exception exe) {
                            Logger4.logWarning(TAG, "Handled - callIntent:" + exe, exe);
                        }

                        intent = ChallengeActivity.newIntent(context, challenge, golfcourses);
                        intents = new Intent[] { intent };
                    }
                    break;
                case 21:
                    try {
                        // Opens the marketing URL with any app that handles ACTION_VIEW and
                        // records a click event. A failure is logged, and nothing opens if it
                        // happened before the intent was set.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notification.data.message.url));
                        intents = new Intent[] { intent };
                        Analytics.GLOBAL_TRACKER.trackEvent("PAR PILOT",
                                "CLICK", "MARKETING NOTIFICATION");
                    } catch (Exception e) {
                        Logger4.logError(TAG, "Handled - callIntent:" + e, e);
                    }
                    break;
                case 22:
                    // Likes follow the liked activity's type. Type 1 opens the round details for
                    // the recipient, and 1105 opens the challenge with the feed stacked above it.
                    // Any other or missing type opens nothing.
                    final ActivityFeed likedFeed = feeds.activityList.get(notification.data.activity_id);
                    int likedType = -1;
                    if (likedFeed != null) {
                        likedType = likedFeed.type;
                    }
                    if (likedType == 1) {
                        final User roundOwner = feeds.userList.get(notification.user_id);
                        intent = MyGamesDetailsView.newIntent(context, likedFeed.data.round_id,
                                roundOwner.getId(), roundOwner.getFullName());
                        intents = new Intent[] { intent };
                    } else if (likedType == 1105) {
                        final ActivityResponse likedResponse = new ActivityResponse();
                        likedResponse.activities = new ActivityFeed[]{likedFeed};
                        final User commentOwner = feeds.userList.get(notification.user_id);
                        final Intent feedIntent = FeedActivity.newUserIntent(context,
                                Enums.CommentType.ACTIVITY.ordinal(), commentOwner, likedResponse, 0);
                        final Challenge likedChallenge = likedFeed.data.challenge;
                        ArrayList<Golfcourse> likedCourses = new ArrayList<>();
                        if (likedChallenge != null) {
                            try {
                                if (likedChallenge.getAttributeValue().golfcourse_id_restriction.length > 0) {
                                    for (long golfcourseId :
                                            likedChallenge.getAttributeValue().golfcourse_id_restriction) {
                                        Golfcourse golfcourse = feeds.golfCourseList.get(golfcourseId);
                                        if (golfcourse != null) {
                                            likedCourses.add(golfcourse);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger4.logError(TAG, "Handled - callIntent:" + e, e);
                            }
                        }
                        // Intent order matters: the last one added ends on top, so the feed shows
                        // first and Back leads to the challenge.
                        intents = new Intent[] {
                                ChallengeActivity.newIntent(context, likedChallenge, likedCourses), feedIntent };
                    }
                    break;
                case 23:
                    // A zero id in data falls back to the embedded user's id. If it is still zero,
                    // nothing opens.
                    long user_id = notification.data.user_id;
                    if(user_id == 0 && notification.data.user != null){
                        user_id = notification.data.user.id;
                    }
                    if(user_id != 0) {
                        intents = new Intent[] {OverviewActivity.createIntent(context, user_id)};
                    }
                    break;
                case 24:
                    //coach note added
                case 25:
                    // Both coach-note types open the topic, passing message id 0 when no message
                    // is attached.
                    intents = new Intent[]{CoachNotesActivity
                            .createTopicIntent(context, notification.data.user_id,
                                    notification.data.topic.getId(), notification.data.topicMessage != null ?
                                            notification.data.topicMessage.getId() : 0,
                                    notification.data.topic.getSubject())};
                    break;

                default:
                    break;
            }

            // The stack order is fixed: MainActivity at the bottom, then the notifications list,
            // then the targets in array order.
            if (intents != null) {
                taskStack.addNextIntent(new Intent(context, MainActivity.class));
                taskStack.addNextIntent(NotificationsActivity.createIntent(context));
                for (Intent iss : intents) {
                    taskStack.addNextIntent(iss);
                }
                taskStack.startActivities();
            }
        }
    }

    /**
     * The header key is the number of days since the notification's UTC timestamp, so rows from
     * the same day share one sticky header. A parse failure is logged and returns 0.
     */
    @Override
    public long getHeaderId(int position) {
        try {
            UserNotification notification = feeds.notificationFeedList.get(position);
            final Date date = dateFormat.parse(notification.created_utc_timestamp);
            return UnitUtils.daysSince(date.getTime());
        } catch (Exception e) {
            Logger4.logError(TAG, "Handled - getHeaderId:" + e, e);
        }
        return 0;
    }

    /**
     * Header text is taken from the notification at the position given by the sticky-header host.
     */
    @Override
    public void onBindHeaderViewHolder(TitleViewHolder viewHolder, int position) {
        final UserNotification notification = feeds.notificationFeedList.get(position);
        viewHolder.bindTitle(notification);
    }

    /**
     * Sticky header holder showing a relative day label for a notification's timestamp.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        /**
         * Its zone is set to UTC in the constructor, so the header label parses the timestamp the
         * same way as getHeaderId.
         */
        public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        public TitleViewHolder(View headerView) {
            super(headerView);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            titleView = (TextView) headerView.findViewById(R.id.tvNotificationTitle);
        }

        /**
         * A stamp that fails to parse is logged and the label cleared.
         */
        public void bindTitle(UserNotification notification) {
            try {
                final Date date = dateFormat.parse(notification.created_utc_timestamp);
                titleView.setText(UnitUtils.relativeDayLabel(date.getTime()));
            } catch (Exception e) {
                Logger4.logError(TAG, "Handled - getViewTypeZero:" + e, e);
                titleView.setText("");
            }
        }
    }

    /**
     * Fades the avatar in over 500 ms only when the finished load matches the URL this listener
     * was made for. A null bitmap or a different URI skips the fade, so a recycled view does not
     * animate a stale load.
     */
    public static class FadeInImageListener extends SimpleImageLoadingListener {
        public String url;

        public FadeInImageListener(String url){
            this.url = url;
        }
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if(loadedImage != null) {
                if(imageUri.equals(url)) {
                    FadeInBitmapDisplayer.animate((ImageView) view, 500);
                }
            }
        }
    }

    /**
     * Reports zero rows until feeds has been set.
     */
    @Override
    public int getItemCount() {
        return feeds == null ? 0 : feeds.notificationFeedList.size();
    }

    public static String getTag() {
        return TAG;
    }
}
