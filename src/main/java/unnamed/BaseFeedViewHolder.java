/*
 * Binds the header of one activity-feed item: it loads the poster's avatar and sends taps on the
 * avatar or header to the matching screen. It is filled by one of two binds.
 * bind(ActivityResponse, int) keeps the whole response and index, while bind(ActivityFeed, User)
 * keeps a single feed and its owner and leaves response as it was. Both store feed and userId,
 * which onClick reads later, and openFeedActivity and openChallenge behave according to whether
 * response is set. Avatar loads go through updateAvatar, which uses the view tag written by
 * AvatarLoadingListener to skip reloading an image already shown.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.melriria.game.R;
import org.melriria.game.data.model.ActivityComment;
import org.melriria.game.data.model.ActivityFeed;
import org.melriria.game.data.model.ActivityResponse;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.User;
import org.melriria.game.ui.ChallengeActivity;
import org.melriria.game.ui.FeedActivity;
import org.melriria.game.ui.FollowerActivity;
import org.melriria.game.ui.FriendsProfile;
import org.melriria.game.ui.LiveLeaderboardActivity;
import org.melriria.game.ui.MyGamesDetailsView;
import org.melriria.game.views.DeleteLayout;

/**
 * A {@link RecyclerView.ViewHolder} for holding a particular {@link ActivityFeed}.
 */
public abstract class BaseFeedViewHolder extends RecyclerView.ViewHolder implements RoundHeaderHolder,
        CommentDeleteListener, ActivityHeaderHolder,
        View.OnClickListener {

    public static final String TAG = AppUtils.getClassName(BaseFeedViewHolder.class);

    public final ImageLoader imageLoader = ImageLoader
            .getInstance();
    /**
     * Shared by every avatar load from this holder; it records the loaded URI in the view tag only
     * when a bitmap arrives.
     */
    public final ImageLoadingListener imageLoadingListener = new AvatarLoadingListener();
    /**
     * An empty or failing URI shows the default avatar drawable. Images are cached on disk but not
     * in memory, so a reload decodes again unless the tag check in updateAvatar skips it.
     */
    public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.avatar)
            .showImageOnFail(R.drawable.avatar)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();

    public Context context;

    public final ImageView img_avatar;
    public TextView headerText;
    public ActivityFeed feed;
    /**
     * Profile opened by an avatar tap. Each bind sets it, and so does onDelete; for follow items
     * it is the first acting user rather than the poster.
     */
    public long userId;
    /**
     * Set only by bind(ActivityResponse, int). openFeedActivity treats null as the single-feed
     * case, and openChallenge reads it directly.
     */
    public ActivityResponse response;
    public int position;
    public User user;

    /**
     * Constructor.
     *
     * @param view The inflated layout.
     */
    public BaseFeedViewHolder(final View view) {
        super(view);
        context = view.getContext();

        // The header container is kept only as a local. Both it and the avatar report clicks to
        // onClick, which tells them apart by view id.
        View ll_feedHeader = view.findViewById(R.id.ll_feed_header);
        img_avatar = (ImageView) view.findViewById(R.id.img_feed_avatar);
        headerText = (TextView) view.findViewById(R.id.txt_feed_header);
        img_avatar.setOnClickListener(this);
        ll_feedHeader.setOnClickListener(this);
    }

    public final void openProfile(long userId) {
        Intent intent = FriendsProfile.createIntent(context, userId);
        context.startActivity(intent);
    }

    /**
     * Looks up the challenge by the feed's challenge_id in the bound response and passes every
     * golf course of that response, so the response bind must have run.
     */
    public final void openChallenge() {
        Challenge challenge = (Challenge) response.challenges.get(feed.data.challenge_id);
        ArrayList<Golfcourse> golfCourses = (ArrayList) response.golfCourses.asList();
        Intent intent = ChallengeActivity.newIntent(context, challenge,
                golfCourses);

        context.startActivity(intent);
    }

    /**
     * Does nothing when already inside FeedActivity, so a header tap there does not stack another
     * copy of that screen.
     */
    public void openFeedActivity() {
        if (!(context instanceof FeedActivity)) {
            Intent intent;
            ActivityResponse response = this.response;
            int position = this.position;
            // Single-feed bind: wraps the feed alone in a new one-element response at index 0, so
            // FeedActivity receives the same shape as in the list case, and opens it as an
            // ACTIVITY thread for the bound user.
            if (response == null) {
                position = 0;
                response = new ActivityResponse();
                response.activities = new ActivityFeed[1];
                response.activities[position] = feed;

                intent = FeedActivity.newUserIntent(context,
                        Enums.CommentType.ACTIVITY.ordinal(),
                        user,
                        response,
                        position
                );
            } else {
                // List bind: passes the whole response with the tapped index and opens it as a
                // ROUND thread.
                intent = FeedActivity.newIntent(context,
                        Enums.CommentType.ROUND.ordinal(),
                        response,
                        position
                );
            }
            // Reads the local response, so in the single-feed case it logs the wrapped feed.
            Logger4.log(TAG, "callFeedActivity - feed:" + response.activities[position]);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the follower list limited to likes of this feed's activity id.
     */
    public void openFollowers() {
        Intent intent = new Intent(context, FollowerActivity.class);
        intent.putExtra("activity_id", feed.id);
        intent.putExtra("type", Enums.FollowType.LIKE.toString());
        context.startActivity(intent);
    }

    /**
     * Opens the round details using the feed's round id, the poster's id and the poster's first
     * name.
     */
    public void openGameDetails() {
        Intent intent = MyGamesDetailsView.newIntent(context,
                feed.context.round_id,
                feed.user_id,
                feed.context.user.firstname
        );
        context.startActivity(intent);
    }

    public void openLeaderboard(long golfCourseId, long roundId, GameType gameType) {
        context.startActivity(LiveLeaderboardActivity.newIntent(context,
                golfCourseId, roundId, gameType));
    }

    /**
     * Normalises the path: "%SIZE%" becomes "small", and a path containing no "http" gets "http:"
     * prepended, which turns a path starting with "//" into an http URL. A null or empty path
     * stays "", which the loader shows as the default avatar.
     */
    public final void updateAvatar(String imgPath) {
        String newImgPath = "";
        if (!TextUtils.isEmpty(imgPath)) {
            newImgPath = imgPath.replace("%SIZE%", "small");
            if (!newImgPath.contains("http")) {
                newImgPath = "http:" + newImgPath;
            }
        }
        String oldImgPath = null;
        if (img_avatar.getTag() != null) {
            oldImgPath = (String) img_avatar.getTag();
        }
        // Skips reloading when the view already shows this exact URI. A failed load leaves the tag
        // cleared, so it is retried on the next bind.
        if (!newImgPath.equals(oldImgPath)) {
            // The tag stays null until the new load succeeds, so any later update reloads instead
            // of skipping.
            img_avatar.setTag(null);
            imageLoader.displayImage(newImgPath, img_avatar,
                    displayOptions, imageLoadingListener);
        }
    }

    /**
     * Points the avatar and the avatar-tap target at the user passed as reload initiator.
     */
    @Override
    public void onDelete(ActivityComment comment,
                         User reloadInitiator,
                         DeleteLayout.OnDeleteListener listener) {
        userId = reloadInitiator.getId();
        updateAvatar(reloadInitiator.avatar);
    }

    /**
     * Single-feed bind: the avatar and the avatar tap belong to the owner passed in, whatever the
     * feed type.
     */
    @Override
    public void bind(ActivityFeed feed, User owner) {
        this.feed = feed;
        this.user = owner;
        userId = owner.getId();
        updateAvatar(owner.avatar);
    }

    /**
     * position must be a valid index into response.activities.
     */
    @Override
    public void bind(ActivityResponse response, int position) {
        this.response = response;
        this.position = position;

        this.feed = response.activities[position];

        String imgPath;
        // For follow items the avatar and the avatar tap use the first entry of
        // feed.context.actUser, while a header tap still opens feed.user_id. Every other type uses
        // the poster for both.
        if (feed.getFeedType() == CommentViewType.TYPE_FOLLOWS.ordinal()) {
            User activeUser = feed.context.actUser[0];
            userId = activeUser.user_id;
            imgPath = activeUser.avatar;
        } else {
            userId = feed.user_id;
            imgPath = feed.context.user.avatar;
        }

        updateAvatar(imgPath);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Feed header
        if (viewId == R.id.ll_feed_header) {
            // A header tap before any bind has no feed to route, so it is ignored.
            if (feed == null) {
                return;
            }

            // Feed types not listed here do nothing on a header tap.
            switch (CommentViewType.fromValue(feed.getFeedType())) {
                case TYPE_1_A:
                case TYPE_1_B:
                    // Inside the game details screen, a round item opens its comments instead of
                    // reopening the details.
                    if (context instanceof MyGamesDetailsView) {
                        openFeedActivity();
                    } else {
                        openGameDetails();
                    }
                    break;
                case TYPE_CHALLENGE:
                    openChallenge();
                    break;
                case TYPE_CHALLENGE_COMMENT:
                    openFeedActivity();
                    break;
                case TYPE_FOLLOWS:
                    openProfile(feed.user_id);
                    break;
            }
        } else if (viewId == R.id.img_feed_avatar) {
            // Opens the profile chosen at bind time, which for follow items differs from the
            // header's target.
            openProfile(userId);
        }
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Only a non-null bitmap records its URI in the view tag and fades in over 500 ms; every other
     * callback keeps the base class's empty behaviour.
     */
    public static class AvatarLoadingListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                imageView.setTag(imageUri);
                FadeInBitmapDisplayer.animate(imageView, 500);
            }
        }

    }

}
