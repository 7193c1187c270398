/*
 * Binds one activity feed entry to a list row. The header shows the player's round score, a
 * summary line gives the time ago and course, and the footer shows like and comment counts. The
 * fields feed, context and headerText come from BaseFeedViewHolder; both bind overloads call the
 * base bind before bindFeed reads them. One click listener serves the like, comment and count
 * views. A like toggles the model and icon at once, then an async request saves it, and its
 * non-null result goes through toggleLike again. The overflow menu offers a problem report that
 * opens a URL.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.melriria.game.R;
import org.melriria.game.async.ActivityFeedLikeAsync;
import org.melriria.game.data.model.ActivityFeed;
import org.melriria.game.data.model.ActivityResponse;
import org.melriria.game.data.model.User;

public class FeedViewHolder extends BaseFeedViewHolder
        implements PopupMenu.OnMenuItemClickListener {

    public static final String TAG = AppUtils.makeLogTag(FeedViewHolder.class);

    // Header
    public final TextView summaryText;

    // Footer
    public final TextView likesText;
    public final TextView commentsText;
    public final ImageView likeIcon;
    public final ImageView menuIcon;

    /**
     * Only the two footer images and two count texts get the click listener; the menu icon's
     * listener is set in bindFeed.
     */
    public FeedViewHolder(View itemView) {
        super(itemView);
        summaryText = (TextView) itemView.findViewById(R.id.txt_feed_summary);
        likeIcon = (ImageView) itemView.findViewById(R.id.img_feed_like);
        View commentIcon = (ImageView) itemView.findViewById(R.id.img_feed_comment);
        likesText = (TextView) itemView.findViewById(R.id.txt_feed_likes);
        commentsText = (TextView) itemView.findViewById(R.id.txt_feed_comments);
        menuIcon = (ImageView) itemView.findViewById(R.id.img_feed_menu);

        final FeedViewHolder.FeedClickListener listener = new FeedViewHolder.FeedClickListener();
        likeIcon.setOnClickListener(listener);
        commentIcon.setOnClickListener(listener);
        likesText.setOnClickListener(listener);
        commentsText.setOnClickListener(listener);
    }

    /**
     * The popup is anchored to menuIcon, not the clicked view, and reports the chosen item to
     * onMenuItemClick.
     */
    private void showFeedMenu(View view) {
        final PopupMenu popup = new PopupMenu(menuIcon.getContext(), menuIcon);
        popup.setOnMenuItemClickListener(this);
        final MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();
        inflater.inflate(R.menu.feed_comment, menu);
        popup.show();
    }

    @Override
    public void bind(ActivityFeed feed, User userSettings) {
        super.bind(feed, userSettings);

        new StringBuilder().append("onBindViewHolder: feed:").append(feed);

        bindFeed();
    }

    @Override
    public void bind(ActivityResponse response, int position) {
        super.bind(response, position);

        new StringBuilder().append("onBindViewHolder: feed:").append(feed);

        bindFeed();
    }

    /**
     * With no feed.context, the header and summary keep their earlier text, while the like footer
     * is still updated.
     */
    public final void bindFeed() {
        // Bind feed header
        // ex. Player shot 83 thru 9 holes.
        if (feed.context != null && feed.context.round_stats != null) {
            // HTML formatting
            String template = " <font color=\"#FFFFFF\"><b>%s</b></font> shot " +
                    "<font color=\"#20A565\"><b>%d</b></font>";
            String formattedText;
            // Eighteen holes print just the score; any other count adds the hole count. Example: 9
            // gives " thru 9 holes.", and 1 gives " thru 1 hole.".
            if (feed.context.round_stats.total_holes != 18) {
                template += " thru %d hole";
                if (feed.context.round_stats.total_holes != 1) {
                    template += "s";
                }
                template += ".";
                formattedText = String.format(Locale.US, template, feed.context.user.getFullName(),
                        feed.context.round_stats.score, feed.context.round_stats.total_holes);
            } else {
                template += ".";
                formattedText = String.format(Locale.US, template, feed.context.user.getFullName(),
                        feed.context.round_stats.score);
            }
            headerText.setText(HtmlUtils.fromHtml(formattedText));

        }

        // The timestamp text carries no zone, so the parser is set to UTC before reading it.
        final SimpleDateFormat utcFormatter =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utcFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Summary line: time ago and course name
        if (feed.context != null) {
            // An unparsable timestamp or a missing course throws here. The summary is then
            // emptied and the bind carries on.
            try {
                final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                final String timeAgo = TimeAgoFormatter.formatTimeAgo(
                        utcFormatter.parse(feed.created_utc_timestamp), c.getTime());
                summaryText.setText(context.getString(R.string.feed_header_summary,
                        timeAgo, feed.context.golf_course.name));
            } catch (Exception e) {
                summaryText.setText("");
                Logger4.logWarning(TAG, "Handled - onBindViewHolder:" + e, e);
            }
        }

        // Footer
        likeIcon.setImageResource(feed.you_like ? R.drawable.like_on : R.drawable.like_off);
        // The like count serves both as the plural selector and as the format argument.
        likesText.setText(context.getResources().getQuantityString(R.plurals.like_count,
                feed.like_count, feed.like_count));
        // The comment count is set only when a round is present; otherwise the text is cleared.
        if (feed.context != null && feed.context.round != null) {
            commentsText.setText(context.getResources().getQuantityString(R.plurals.comment_count,
                    feed.context.round.commentCount, feed.context.round.commentCount));
        } else {
            commentsText.setText("");
        }

        // Set again on every bind; the view passed in is not used, since the popup anchors to
        // menuIcon.
        menuIcon.setOnClickListener(view -> showFeedMenu(view));
    }

    /**
     * Changes the given item's like state and count even when it is not the bound feed; the row is
     * redrawn only when the ids match, so a result for another feed leaves this row alone.
     */
    public final void toggleLike(ActivityFeed item) {
        // Toggle like state
        if (item.you_like) {
            item.you_like = false;
            item.like_count--;
        } else {
            item.you_like = true;
            item.like_count++;
        }

        // Check if like applies to this feed
        if (item.id == feed.id) {
            // Refresh UI
            likeIcon.setImageResource(item.you_like ? R.drawable.like_on_animated : R.drawable.like_off);

            // Play animation after refreshed image
            if (item.you_like) {
                Drawable d = likeIcon.getDrawable();
                if (d instanceof Animatable) {
                    ((Animatable) d).start();
                }
                // After 800 ms the animated drawable is replaced by the static "on" icon if the
                // bound item is still liked.
                likeIcon.postDelayed(() -> resetLikeIcon(), 800);
            }
            likesText.setText(context.getResources().getQuantityString(R.plurals.like_count,
                    item.like_count, item.like_count));
        }
    }

    /**
     * The progress and start callbacks do nothing, and a null result is ignored, so the row keeps
     * the local toggle.
     */
    public class FeedActionCallback implements DataCallback {

        @Override
        public void onProgressUpdate(Object... progress) {}

        @Override
        public void onPreExecute() {}

        @Override
        public void onPostExecute(Object result) {
            if (result == null)
                return;

            applyLike(FeedViewHolder.this, (ActivityFeed) result);
        }
    }

    public class FeedClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Dispatches on the clicked view's id, so one listener instance can serve all four
            // views.
            switch (view.getId()) {
                // Footer
                case R.id.img_feed_like:
                    // The toggle is applied locally before the request starts, so the icon changes
                    // at once.
                    applyLike(FeedViewHolder.this, feed);

                    // Save the like asynchronously
                    new ActivityFeedLikeAsync(feed, new FeedActionCallback()).execute();
                    break;

                case R.id.img_feed_comment:
                case R.id.txt_feed_comments:
                    openFeedActivity();
                    break;

                case R.id.txt_feed_likes:
                    openFollowers();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns true only for the report item, leaving any other menu item unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.report_problem) {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.url_game_golf_report)));
            context.startActivity(browserIntent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Used by the click listener and the async callback; it only forwards to toggleLike.
     */
    public static void applyLike(FeedViewHolder feedHolder, ActivityFeed feed) {
        feedHolder.toggleLike(feed);
    }

    /**
     * Reads feed.you_like when the delay ends, so an unlike within that time keeps the off icon.
     */
    private void resetLikeIcon() {
        if (feed.you_like) {
            likeIcon.setImageResource(R.drawable.like_on);
        }
    }
}
