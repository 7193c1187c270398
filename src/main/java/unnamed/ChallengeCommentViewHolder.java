/*
 * Binds a comment-type row of the activity feed. The constructor restyles the inherited header as
 * bold black text and shows the body view. bind runs the base FeedViewHolder binding, then sets
 * the author's name, a relative time, the comment body, the like icon, and the like and comment
 * counts on top of it.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.melriria.game.R;
import org.melriria.game.data.model.ActivityFeed;
import org.melriria.game.data.model.User;

public class ChallengeCommentViewHolder extends FeedViewHolder {
    public static final String TAG = AppUtils.getClassName(ChallengeCommentViewHolder.class);

    public final TextView bodyText;
    public ChallengeCommentViewHolder(View itemView) {
        super(itemView);

        // Overrides the display name of the FeedViewHolder.
        headerText.setTextColor(0xFF000000); // Black
        headerText.setTypeface(Typeface.DEFAULT_BOLD);

        bodyText = (TextView) itemView.findViewById(R.id.txt_feed_body);
        bodyText.setVisibility(View.VISIBLE);

    }

    @Override
    public void bind(final ActivityFeed feed, final User feedUser) {
        // The base binding runs first, so the text set on headerText and the other shared views
        // below replaces whatever it wrote.
        super.bind(feed, feedUser);

        headerText.setText(feedUser.getFullName());
        try {
            // The stored timestamp is read as UTC in the fixed pattern with Locale.US, so the
            // device's locale and zone do not change the parsed instant.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date feedDateUtc = sdf.parse(feed.created_utc_timestamp);

            // c.getTime() is simply the current instant; the UTC zone on the calendar does not
            // change the Date it returns.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            String feedTimeAgo = TimeAgoFormatter.formatTimeAgo(
                    feedDateUtc,
                    c.getTime());
            summaryText.setText(feedTimeAgo);
        } catch (Exception e) {
            // A bad or missing timestamp is logged and empties summaryText. The rest of the row
            // still binds.
            summaryText.setText("");
            Logger4.logError(TAG, "Handled - onBindViewHolder:" + e, e);
        }

        bodyText.setText(feed.data.body);

        likeIcon.setImageResource(feed.you_like ? R.drawable.like_on : R.drawable.like_off);
        // The count is passed twice: once to pick the plural form and once as the format argument,
        // so a like_count of 1 selects the singular wording and prints 1.
        likesText.setText(itemView.getResources().getQuantityString(R.plurals.like_count, feed.like_count, feed.like_count));
        String sCommentsText = itemView.getResources().getQuantityString(R.plurals.comment_count, feed.comment_count, feed.comment_count);
        commentsText.setText(sCommentsText);
    }
}
