/*
 * Turns one row of an activity response into a horizontal pager of cards. bind takes the row's
 * feeds, clears the pager and scrolls it back to the start, then builds one card per feed: type
 * 206 becomes a challenge card and every other type becomes an achievement card, both filled
 * through inflateFeedItem. Each card's width is the screen width minus four side paddings. That
 * width is measured once in the constructor and can later be reduced with shrinkWidth. A
 * PageClickListener registered on the pager reads the holder's response and position to open
 * either a leaderboard or the game details.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.data.model.ActivityFeed;
import org.melriria.game.data.model.ActivityResponse;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.Round_Stats;
import org.melriria.game.data.model.User;
import org.melriria.game.views.PaginationView;

public class AchievementFeedHolder extends FeedViewHolder {

    public static final String TAG = AppUtils.getClassName(AchievementFeedHolder.class);

    /**
     * Set in the constructor to 10dp and 20dp in pixels; used as card margins, and sidePadding
     * also narrows each card.
     */
    public final int sidePadding;
    public final int bottomPadding;
    public final PaginationView feedPager;
    /**
     * Pixel width of the default display at construction; not final so shrinkWidth can lower it
     * for later binds.
     */
    public int screenWidth;

    @Override
    public void bind(final ActivityResponse response,
            final int position) {

        // Shared binding in FeedViewHolder runs before this row's cards are built.
        super.bind(response,position);

        // Feeds for this row only; the row is picked by position within response.activities.
        ActivityFeed[] feeds = response.activities[position].activities;

        // Old pages are removed and the scroll is reset, so a reused holder never shows the
        // previous row's cards or offset.
        this.feedPager.removeAllViews();
        this.feedPager.fullScroll(View.FOCUS_LEFT);

        // The posted scroll runs after bind returns, so it also applies once the new pages below
        // have been added.
        this.feedPager.post(() -> scrollToStart());

        this.feedPager.goToFirstPage();

        // Pages are built in feed order, so page index equals feed index; PageClickListener relies
        // on this.
        View[] pageViews = new View[feeds.length];

        int i = 0;
        for (ActivityFeed feed : feeds) {
            LinearLayout.LayoutParams params;
            // type 206 is a challenge entry, shown in a taller card
            if (feed.type == 206) {
                pageViews[i] = createChallengeView(feed, this.feedPager);
                // Example: screenWidth 1080 px and sidePadding 30 px give cards 1080 - 120 = 960
                // px wide; challenge cards are 220dp tall and achievement cards are 180dp.
                params = new LinearLayout.LayoutParams(this.screenWidth - (this.sidePadding * 4)
                                , (int) UnitUtils.dipToPx(this.context.getResources(), 220));
            } else {
                pageViews[i] = createAchievementView(feed, this.feedPager);
                params = new LinearLayout.LayoutParams(this.screenWidth - (this.sidePadding * 4)
                                , (int) UnitUtils.dipToPx(this.context.getResources(), 180));
            }
            // Side and top margins use sidePadding; the bottom margin uses the larger
            // bottomPadding.
            params.setMargins(this.sidePadding,this.sidePadding,this.sidePadding,this.bottomPadding);
            pageViews[i].setLayoutParams(params);
            i++;
        }

        this.feedPager.addPages(pageViews);
    }

    public final View createAchievementView(ActivityFeed feed,ViewGroup container) {

        // Every achievement card shares this header; only the summary line depends on the feed
        // type.
        String achHeader = "New Personal Record";
        String achSummary;
        switch (feed.type) {
            case 101:
                float driveDistance = feed.data.new_best.value;
                // Yard units scale the value by unit_multiplier before rounding. Example: 200 with
                // a multiplier of 1.0936 gives 218.72, which prints as "219 YD DRIVE". Other units
                // print the raw value.
                if ("yard".equals(feed.context.global.unit)) {
                    achSummary = String.format(Locale.US, "%.0f YD DRIVE",
                            driveDistance * feed.context.global.unit_multiplier);
                } else {
                    achSummary = String.format(Locale.US, "%.0f MT DRIVE", driveDistance);
                }
                break;
            case 102:
                float parValue = feed.data.new_best.value;
                // Both the plural form and the shown count use the truncated value, so 3.7 reads
                // as 3.
                achSummary = this.context.getResources().getQuantityString(
                        R.plurals.feed_achievement_par, (int) parValue, (int) parValue);
                break;
            case 103:
                float birdieValue = feed.data.new_best.value;
                achSummary = this.context.getResources().getQuantityString(
                        R.plurals.feed_achievement_birdie, (int) birdieValue, (int) birdieValue);
                break;
            case 104:
            case 105:
                Round_Stats stats = feed.context.round_stats;
                if (stats != null) {
                    // The sign of under_over picks the word and its absolute value is printed, so
                    // -3 gives "3 UNDER". Missing stats give an empty summary, and inflateFeedItem
                    // then hides that line.
                    if (stats.under_over == 0) {
                        achSummary = "EVEN";
                    } else if (stats.under_over < 0) {
                        achSummary = Math.abs(feed.context.round_stats.under_over) + " UNDER";
                    } else {
                        achSummary = Math.abs(feed.context.round_stats.under_over) + " OVER";
                    }
                } else {
                    achSummary = "";
                }
                break;
            case 109:
                achSummary = "MADE AN EAGLE";
                break;
            case 110:
                achSummary = "HOLE IN ONE";
                break;
            case 108:
                float lowPuttValue = feed.data.new_best.value;
                // Math.round on a float yields an int, so %d is valid; for example, 1.5 rounds to
                // 2.
                achSummary = String.format(Locale.US, "LOWEST PUTT %d", Math.round(lowPuttValue));
                break;
            case 107:
                float fairwayHits = feed.data.new_best.value;
                achSummary = String.format(Locale.US, "%d%% FAIRWAY HITS", Math.round(fairwayHits));
                break;
            case 106:
                float gir = feed.data.new_best.value;
                achSummary = String.format(Locale.US, "%d%% GIR", Math.round(gir));
                break;
            default:
                new StringBuilder().append("addAchieveChallenge: ").append(feed);
                // Unknown types fall back to a generic label, for example type 999 becomes "SOME
                // ACHIEVEMENT 999".
                achSummary = ("Some Achievement " + feed.type).toUpperCase(Locale.US);
                break;
        }

        return inflateFeedItem(container,
                R.layout.view_feed_achievement_item,
                R.drawable.achieve_bg,
                R.drawable.achieve_ic,
                achHeader,
                achSummary);
    }

    public final View inflateFeedItem(ViewGroup container,
            int layoutId,
            int bgDrawable,
            int iconDrawable,
            String header,
            String contentSummary) {

        // The view is inflated without attaching to container; bind sets its layout params and
        // adds it through addPages.
        View view = LayoutInflater.from(this.context).inflate(layoutId, container, false);

        ImageView imgBackground
                = view.findViewById(R.id.img_feed_achievement_background);
        ImageView imgIcon = view.findViewById(R.id.img_feed_achievement_icon);
        TextView txtHeader = view.findViewById(R.id.txt_feed_achievement_header);
        TextView txtGameSummary = view.findViewById(R.id.txt_feed_achievement_summary);

        imgBackground.setImageResource(bgDrawable);
        imgIcon.setImageResource(iconDrawable);
        txtHeader.setText(header);
        // A null or empty summary hides the summary view rather than showing blank text.
        if (TextUtils.isEmpty(contentSummary)) {
            txtGameSummary.setVisibility(View.GONE);
        } else {
            txtGameSummary.setText(contentSummary);
        }

        return view;
    }

    public final View createChallengeView(ActivityFeed feed,ViewGroup container) {

        String challengeName = feed.context.challenges.display_name;
        String challengeStats;

        // With no game_stats the summary reads "LEADERBOARD". With stats, ranks 1 to 3 get a place
        // label and any other rank gives an empty summary, which hides the line.
        if (feed.context.game_stats == null) {
            challengeStats
                    = "LEADERBOARD";
        } else {
            switch (feed.context.game_stats.rank.pos) {
                case 1:
                    challengeStats = "1ST PLACE";
                    break;
                case 2:
                    challengeStats = "2ND PLACE";
                    break;
                case 3:
                    challengeStats = "3RD PLACE";
                    break;
                default:
                    challengeStats = "";
                    break;
            }
        }

        View view = inflateFeedItem(container,
                R.layout.view_feed_challenge_item,
                R.drawable.leaderboard_bg,
                R.drawable.leaderboard_ic,
                challengeName,
                challengeStats);

        TextView txtPlayers = view.findViewById(R.id.txt_feed_challenge_players);
        // Prefix for the players line, which is only written when at least one other participant
        // exists.
        StringBuilder stringBuilder = new StringBuilder("with ");

        new StringBuilder().append("addLiveChallenge: ").append(feed);
        // Collects participants whose id differs from feed.context.user. The capacity is length -
        // 1 clamped to 0 so an empty array cannot request a negative size.
        ArrayList<User> otherUsers = null;
        if (feed.context.actUser != null) {
            otherUsers = new ArrayList<>(Math.max(feed.context.actUser.length - 1, 0));
            for (User user : feed.context.actUser) {
                if (user.getId() != feed.context.user.getId()) {
                    otherUsers.add(user);
                }
            }
        }

        // Joins names as "with A, B and C", or "with A and B" when there are two. Only the last
        // gap uses " and ". With no other users, the players view keeps its layout text.
        if (otherUsers != null && !otherUsers.isEmpty()) {
            boolean firstRun = true;
            for (int i = 0; i < otherUsers.size(); i++) {
                User user = otherUsers.get(i);
                if (!firstRun) {
                    stringBuilder.append(i == otherUsers.size() - 1 ? " and " : ", ");
                }
                firstRun = false;
                stringBuilder.append(user.getFullName());
            }
            txtPlayers.setText(stringBuilder.toString());
        }

        return view;
    }

    public class PageClickListener implements PaginationView.PageSelectedListener {

        @Override
        public void onPageSelected(int page) {

            final ActivityResponse response = AchievementFeedHolder.this.response;
            // The page index doubles as the feed index because bind adds one page per feed in
            // order.
            ActivityFeed feed = response.activities[AchievementFeedHolder.this.position].activities
                    [page];
            // The challenge is looked up before the type check. A type 206 feed whose challenge_id
            // has no entry does nothing, and every other type opens game details.
            Challenge challenge = response.challenges.get(feed.data.challenge_id);
            if (feed.type == 206) {
                if (challenge != null) {
                    AchievementFeedHolder.this.openLeaderboard(feed.data.challenge_id,
                            feed.user_id,
                            GameType.fromString(challenge.attribute_value.game_type));
                }
            } else {
                AchievementFeedHolder.this.openGameDetails();
            }
        }
    }

    private void scrollToStart() {
        this.feedPager.smoothScrollTo(0, 0);
    }

    public AchievementFeedHolder(final View view) {
        super(view);

        // Casts context to Activity to read the default display, so this holder needs an Activity
        // context.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        this.screenWidth = displayMetrics.widthPixels;
        this.sidePadding = (int) UnitUtils.dipToPx(this.context.getResources(),
                10);
        this.bottomPadding = (int) UnitUtils.dipToPx(this.context.getResources(),
                20);

        this.feedPager = view.findViewById(R.id.hsv_achievements);
        this.feedPager.setOnClickListener(new PageClickListener());
    }

    /**
     * Only cards built by later binds use the reduced width; cards already added keep their layout
     * params.
     */
    public void shrinkWidth(int delta) {
        this.screenWidth -= delta;
    }
}
