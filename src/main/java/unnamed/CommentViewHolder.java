/*
 * Binds one feed comment into a row whose root view is a DeleteLayout. onDelete shows the author
 * name, the comment body and a relative age, and wires the delete listener and an overflow menu
 * button. Tapping that button opens a popup whose report item starts WebActivity on the support
 * report page. The constructor casts the given view to DeleteLayout, so any other root view type
 * fails there.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.melriria.game.R;
import org.melriria.game.data.model.ActivityComment;
import org.melriria.game.data.model.User;
import org.melriria.game.ui.WebActivity;
import org.melriria.game.views.DeleteLayout;

public class CommentViewHolder extends BaseFeedViewHolder implements PopupMenu.OnMenuItemClickListener {
    public static final String LOG_TAG = AppUtils.getClassName(CommentViewHolder.class);

    public final TextView commentText;
    public final TextView dateText;
    public final ImageView menuButton;
    public final View rootView;

    public CommentViewHolder(View view) {
        super(view);
        this.rootView = view;
        this.commentText = view.findViewById(R.id.txt_feed_comment);
        this.dateText = view.findViewById(R.id.txt_feed_date);
        this.menuButton = view.findViewById(R.id.img_feed_comment_menu);

        ((DeleteLayout) view).setTextSummary(this.context.getString(R.string.dialog_delete_comment));
    }

    @Override
    public void onDelete(ActivityComment comment, User user, DeleteLayout.OnDeleteListener onDeleteListener) {
        super.onDelete(comment, user, onDeleteListener);

        // The root's tag is replaced with the current comment on every bind, so it always matches
        // the comment shown.
        this.rootView.setTag(comment);
        ((DeleteLayout) this.rootView).setOnDeleteListener(onDeleteListener);
        // The name is wrapped in HTML and rendered through HtmlUtils.fromHtml so it appears white
        // and bold.
        this.headerText.setText(HtmlUtils.fromHtml("<font color=\"#FFFFFF\"><b>" + user.getFullName() + "<b/></font>"));
        this.commentText.setText(comment.body);
        this.menuButton.setOnClickListener(CommentViewHolder.this::showPopupMenu);

        // Any parse failure is logged, and dateText is cleared.
        try {
            // Locale.US keeps parsing independent of the device locale, and the UTC zone makes the
            // parsed instant comparable with the UTC current time taken below.
            DateFormat dF2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dF2.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = dF2.parse(comment.created_utc_timestamp);
            // getTime returns the current instant; the zone given to Calendar does not change that
            // instant.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            if (date != null) {
                // The age text is computed from the comment time against now and replaces whatever
                // the reused row showed before.
                String str = TimeAgoFormatter.formatTimeAgo(date, calendar.getTime());

                this.dateText.setText(str);
            }
        } catch (Exception e) {
            Logger4.error(LOG_TAG, "Handled - onBindViewHolder:" + e, e);
            this.dateText.setText("");
        }
    }

    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(this.menuButton.getContext(), this.menuButton);
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(this);
        popup.getMenuInflater().inflate(R.menu.feed_comment, popup.getMenu());
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only report_problem is handled; returning false for any other item leaves it to default
        // handling.
        if (item.getItemId() == R.id.report_problem) {
            final Context context = this.rootView.getContext();
            context.startActivity(WebActivity.newIntent(
                    context,
                    context.getString(R.string.url_game_golf_report),
                    context.getString(R.string.support_center)));
            return true;
        } else {
            return false;
        }
    }
}
