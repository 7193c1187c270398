/*
 * Binds a challenge activity row. After the base bind, it picks an HTML headline by the activity's
 * type code and renders it into headerText. It then shows, in summaryView, how long ago the
 * activity was created, followed by a period.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.melriria.game.R;
import org.melriria.game.data.model.ActivityFeed;
import org.melriria.game.data.model.ActivityResponse;

public class ChallengeFeedViewHolder extends BaseFeedViewHolder {

    public static final String TAG = AppUtils.makeLogTag(ChallengeFeedViewHolder.class);

    public TextView summaryView;

    public ChallengeFeedViewHolder(View itemView) {
        super(itemView);

        summaryView = itemView.findViewById(R.id.txt_feed_summary);
    }

    @Override
    public void bind(ActivityResponse response, int position) {
        super.bind(response, position);

        // Stays empty for any type code not listed below, which leaves headerText blank.
        String feedStr = "";
        // afeed is only a local alias of feed; the cases below use both names for the same object.
        ActivityFeed afeed = feed;

        switch (afeed.type) {
            case 200: {
                feedStr = String.format(Locale.US, "<font color=\"#FFFFFF\"><b>%s</b></font> created the challenge <font color=\"#FFFFFF\"><b>%s</b></font>.",
                        afeed.context.user.getFullName(),
                        feed.context.challenges.display_name);

                break;
            }
            case 201: {
                feedStr = String.format(Locale.US, "<font color=\"#FFFFFF\"><b>%s</b></font> joined the challenge <font color=\"#FFFFFF\"><b>%s</b></font>.",
                        afeed.context.user.getFullName(),
                        feed.context.challenges.display_name);
                break;
            }
            case 202: {
                feedStr = String.format(Locale.US, "<font color=\"#FFFFFF\"><b>%s</b></font> placed #1 in the challenge <font color=\"#FFFFFF\"><b>%s</b></font>.",
                        afeed.context.user.getFullName(),
                        feed.context.challenges.display_name);
                break;
            }
            case 204: {
                // Explicit indexes pick the arguments, so the full name is passed but never
                // printed. %2$s is the challenge name and %3$d the rank; for example, rank 3 ends
                // in "placed #3."
                feedStr = String.format(Locale.US, "<font color=\"#FFFFFF\"><b>You</b></font> completed the <font color=\"#FFFFFF\"><b>%2$s</b></font> Challenge and placed #%3$d.",
                        afeed.context.user.getFullName(),
                        afeed.context.challenges.display_name, afeed.context.rank);

                break;
            }

            case 205: {
                // Unlike the other cases, the challenge name comes first and the user's name
                // second.
                feedStr = String.format(Locale.US, "<font color=\"#FFFFFF\"><b>%s</b></font> Challenge ended and <font color=\"#FFFFFF\"><b>%s</b></font> placed #1.",
                        afeed.context.challenges.display_name, afeed.context.user.getFullName());

                break;
            }
            case 203: {
                feedStr = String.format(Locale.US, "<font color=\"#FFFFFF\"><b>%s</b></font> is the WINNER of the <font color=\"#FFFFFF\"><b>%s</b></font> Challenge!",
                        afeed.context.user.getFullName(),
                        feed.context.challenges.display_name);

                break;
            }
        }

        // The strings carry font and bold tags, so they are parsed as HTML rather than set as
        // plain text.
        headerText.setText(HtmlUtils.fromHtml(feedStr));

        try {
            // The timestamp is read as UTC in the pattern "yyyy-MM-dd HH:mm:ss"; a parse failure
            // jumps to the catch below.
            SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timeFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date fedDate = timeFmt.parse(feed.created_utc_timestamp);
            Date utcNow = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
            String summaryStr = TimeAgoFormatter.formatTimeAgo(fedDate, utcNow);
            // A period is appended to whatever TimeAgoFormatter returns.
            summaryView.setText(String.format(Locale.US, "%s.", summaryStr));
        } catch (Exception e) {
            // A bad or missing timestamp clears the summary and is logged, while the headline set
            // above is kept.
            summaryView.setText("");
            Logger4.error(TAG, "Handled - onBindViewHolder:" + e, e);
        }
    }

}
