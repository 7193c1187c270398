/*
 * Shows a landscape Nassau leaderboard: a fixed column of active players on the left, a
 * horizontally scrolling score grid beside it, and an optional strip of pending players.
 * createIntent packs the challenge, user lists, games, keys and stats into extras, and onCreate
 * reads them back along with the course from the current round session. Sizing waits for layout,
 * because onCreate posts setupAdapter to the leaderboard view. setupAdapter computes cellSizes and
 * pendingPanelHeight from the measured size, binds the user rows, and only then builds the score
 * adapter with the same cell sizes. The bind methods depend on those sizes being computed first.
 */
package org.melriria.game.ui.nassau;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.melriria.game.R;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.NassauStats;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.User;
import org.melriria.game.ui.DataDroidActivity;
import org.melriria.game.views.CircularImageView;
import org.melriria.game.views.HorizontalListView;
import org.melriria.game.views.UniversalImageView;

import unnamed.AppUtils;
import unnamed.DatabaseManager;
import unnamed.LandLeaderboardAdapter;
import unnamed.Logger4;
import unnamed.RoundSessionManager;

public class NassauLandscapeLeaderboardActivity extends DataDroidActivity {
    public static final String TAG = AppUtils.getClassName(NassauLandscapeLeaderboardActivity.class);
    public static final String EXTRA_CHALLENGE = "extra_challenge";
    public static final String EXTRA_ACTIVE_USERS = "extra_users_active";
    public static final String EXTRA_PENDING_USERS = "extra_users_pending";
    public static final String EXTRA_GAMES = "extra_games";
    public static final String EXTRA_KEYS = "extra_keys";
    public static final String EXTRA_NASSAU_STATS = "extra_nassau_stats";

    public HorizontalListView scoresList;
    public LinearLayout activeUsersLayout;
    public LinearLayout activeUsersRoot;
    public LinearLayout pendingUsersLayout;
    public LinearLayout pendingLayout;
    public RelativeLayout leaderboardLayout;

    public ArrayList<User> activeUsers;
    public ArrayList<User> pendingUsers;
    /**
     * Index 0 holds the width of one grid column and index 1 the height of one player row, in
     * pixels; filled by computeLayoutSizes.
     */
    public int[] cellSizes;
    /**
     * Dimension values used as upper bounds for the row text sizes, which are otherwise scaled
     * from row height.
     */
    public float handicapTextSize;
    public float usernameTextSize;
    /**
     * Height given to the pending strip; zero when there are no pending users.
     */
    public int pendingPanelHeight;

    public static Intent createIntent(Context context, Challenge challenge, ArrayList<User> activeUsers, ArrayList<User> pendingUsers,
                                      ArrayList games, ArrayList<Integer> keys, NassauStats nassauStats) {
        Intent intent = new Intent(context, NassauLandscapeLeaderboardActivity.class);
        // The casts to Parcelable select the putExtra overload; onCreate reads the same keys back
        // with getParcelable and getParcelableArrayList.
        intent.putExtra(EXTRA_CHALLENGE, (Parcelable) challenge);
        intent.putParcelableArrayListExtra(EXTRA_ACTIVE_USERS, activeUsers);
        intent.putParcelableArrayListExtra(EXTRA_PENDING_USERS, pendingUsers);
        intent.putParcelableArrayListExtra(EXTRA_GAMES, games);
        intent.putIntegerArrayListExtra(EXTRA_KEYS, keys);
        intent.putExtra(EXTRA_NASSAU_STATS, (Parcelable) nassauStats);
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nassau_land_leaderboard);

        leaderboardLayout = (RelativeLayout) findViewById(R.id.land_leaderboard_ll_leaderboard);
        activeUsersLayout = (LinearLayout) findViewById(R.id.land_leaderboard_ll_leaderboard_users);
        activeUsersRoot = (LinearLayout) findViewById(R.id.land_leaderboard_ll_users_root);
        scoresList = (HorizontalListView) findViewById(R.id.land_leaderboard_hlv_scores);

        pendingLayout = (LinearLayout) findViewById(R.id.land_leaderboard_ll_pending);
        pendingUsersLayout = (LinearLayout) findViewById(R.id.land_leaderboard_ll_pending_users);

        TextView courseNameTextView = (TextView) findViewById(R.id.course_name_tv);

        Challenge challenge = getIntent().getExtras().getParcelable(EXTRA_CHALLENGE);

        activeUsers = getIntent().getExtras().getParcelableArrayList(EXTRA_ACTIVE_USERS);
        pendingUsers = getIntent().getExtras().getParcelableArrayList(EXTRA_PENDING_USERS);

        ArrayList games = getIntent().getExtras().getParcelableArrayList(EXTRA_GAMES);
        ArrayList<Integer> keys = getIntent().getExtras().getIntegerArrayList(EXTRA_KEYS);
        NassauStats stats = getIntent().getExtras().getParcelable(EXTRA_NASSAU_STATS);
        RoundSessionManager session = DatabaseManager.getRoundSession();
        NearByGolfCourse course = session.getCourse();

        courseNameTextView.setText(buildChallengeTitle(course, challenge));

        handicapTextSize = getResources().getDimension(R.dimen.leaderboard_player_hcp_text_size);
        usernameTextSize = getResources().getDimension(R.dimen.leaderboard_player_username_text_size);
        // Posting defers the work until the leaderboard layout has been measured, so getWidth and
        // getHeight in computeLayoutSizes return real sizes rather than zero.
        leaderboardLayout.post(() -> setupAdapter(games, session, keys, challenge, stats));
    }

    private void setupAdapter(ArrayList games, RoundSessionManager session, ArrayList<Integer> keys, Challenge challenge, NassauStats stats) {
        // Order matters: sizes come first, since both the rows and the adapter read cellSizes.
        computeLayoutSizes();
        bindUsers();
        scoresList.setAdapter(new LandLeaderboardAdapter(this, cellSizes, games, session, keys, challenge,
                stats, activeUsers));
    }

    public final void bindUsers() {
        bindActiveUsers(activeUsers);
        bindPendingUsers(pendingUsers);
    }

    public final void bindUserRow(View rowView, User homeUser) {
        // A null user leaves the row as inflated, unbound.
        if (homeUser == null) {
            return;
        }

        // Avatar
        CircularImageView avatarImageView = (CircularImageView) rowView.findViewById(R.id.civ_avatar);
        LinearLayout.LayoutParams imageViewLayoutParams = (LinearLayout.LayoutParams) avatarImageView.getLayoutParams();
        // Avatar, name and handicap sizes scale with row height. For a 150 px row the avatar is 67
        // px (67.5 truncated), the name text is 37.5 px and the handicap text is 30 px, each text
        // size then capped by its dimension value.
        int avatarSize = (int) (cellSizes[1] * 0.45f);
        imageViewLayoutParams.width = avatarSize;
        imageViewLayoutParams.height = avatarSize;
        avatarImageView.setLayoutParams(imageViewLayoutParams);
        // Name
        TextView nameTextView = (TextView) rowView.findViewById(R.id.txt_username);
        float textSize = cellSizes[1] * 0.25f;
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(textSize, usernameTextSize));

        // Handicap
        TextView hcpTextView = (TextView) rowView.findViewById(R.id.txt_hdp);
        textSize = cellSizes[1] * 0.2f;
        hcpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(textSize, handicapTextSize));

        if (!TextUtils.isEmpty(homeUser.avatar)) {
            // Addresses without an http prefix, such as ones beginning with two slashes, get
            // "http:" prepended, and the %SIZE% placeholder is filled with "small".
            String avatarUrl = homeUser.avatar.startsWith("http") ? homeUser.avatar : "http:" + homeUser.avatar;
            avatarUrl = avatarUrl.replace("%SIZE%", "small");

            avatarImageView.setPlaceholderResId(R.drawable.avatar);
            avatarImageView.setImageUri(avatarUrl);
        } else {
            avatarImageView.setImageResource(R.drawable.avatar);
        }

        nameTextView.setText(homeUser.firstname);

        String hcpString;
        // Integer.MIN_VALUE marks no handicap and shows "- HCP". A negative handicap is negated
        // and printed with an explicit sign, so -3 becomes "+3 HCP". Zero and positive values
        // print plainly, so 12 becomes "12 HCP".
        if (homeUser.getHandicap() == Integer.MIN_VALUE) {
            hcpString = "-" + " HCP";
        } else if (homeUser.getHandicap() < 0) {
            hcpString = String.format(Locale.US, "%+d HCP", homeUser.getHandicap() * -1);
        } else {
            hcpString = String.format(Locale.US, "%d HCP", homeUser.getHandicap());
        }
        hcpTextView.setText(hcpString);
    }


    public final void bindPendingUsers(ArrayList<User> pendingUsers) {
        // A null or empty list collapses the pending strip to zero height and binds nothing.
        int pendingSize = 0;
        if (pendingUsers != null && pendingUsers.size() > 0) {
            pendingSize = pendingUsers.size();
        }
        if (pendingSize == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            pendingLayout.setLayoutParams(params);
            return;
        }

        // A changed count clears all rows and restores the strip height, so every row below is
        // inflated fresh; with an unchanged count, existing rows are reused in order.
        if (pendingUsersLayout.getChildCount() != pendingSize) {
            pendingUsersLayout.removeAllViews();

            RelativeLayout.LayoutParams pendingUsersLayoutParams = (RelativeLayout.LayoutParams) pendingLayout.getLayoutParams();
            pendingUsersLayoutParams.height = pendingPanelHeight;
            pendingLayout.setLayoutParams(pendingUsersLayoutParams);
        }

        for (int i = 0; i < pendingUsers.size(); i++) {
            User user = pendingUsers.get(i);
            View pendingUserView;

            if (i < pendingUsersLayout.getChildCount()) {
                pendingUserView = pendingUsersLayout.getChildAt(i);
                // the row already shows this user
                if (user.getId() == (long) pendingUserView.getTag()) {
                    continue;
                }
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pendingUserView = getLayoutInflater().inflate(R.layout.view_leaderboard_pending_user, pendingLayout, false);
                pendingUsersLayout.addView(pendingUserView, params);
            }

            // The user id is stored as the row's tag so the next bind can skip rows that already
            // show the same user; the tag is unboxed back to long in that check.
            pendingUserView.setTag(user.getId());

            UniversalImageView avatarImageView = (CircularImageView) pendingUserView.findViewById(R.id.civ_avatar);
            TextView nameTextView = (TextView) pendingUserView.findViewById(R.id.txt_pending);

            nameTextView.setText(user.firstname);

            if (!TextUtils.isEmpty(user.avatar)) {
                String avatarUrl = user.avatar.startsWith("http") ? user.avatar : "http:" + user.avatar;
                avatarUrl = avatarUrl.replace("%SIZE%", "small");

                avatarImageView.setPlaceholderResId(R.drawable.avatar);
                avatarImageView.setImageUri(avatarUrl);
            } else {
                avatarImageView.setImageResource(R.drawable.avatar);
            }
        }
    }

    public final void bindActiveUsers(ArrayList<User> activeUsers) {
        // The root's tag holds the number of rows built last time; null means none yet.
        int activeSize = activeUsersRoot.getTag() == null
                ? 0
                : (int) activeUsersRoot.getTag();

        ViewGroup.LayoutParams activeUsersLayoutParams = activeUsersLayout.getLayoutParams();
        // The player column is exactly one grid column wide, matching the cell width handed to the
        // adapter.
        activeUsersLayoutParams.width = cellSizes[0];

        activeUsersLayout.setLayoutParams(activeUsersLayoutParams);

        // When the count differs, all rows are rebuilt at the row height from cellSizes. Otherwise
        // the existing rows are rebound in list order without changing their size.
        if (activeSize != activeUsers.size()) {
            activeUsersRoot.removeAllViews();
            activeUsersRoot.setTag(activeUsers.size());

            for (User user : activeUsers) {
                View rowView = getLayoutInflater().inflate(R.layout.view_leaderboard_user, activeUsersRoot, false);
                activeUsersRoot.addView(rowView);

                ViewGroup.LayoutParams rowLayoutParams = rowView.getLayoutParams();
                rowLayoutParams.height = cellSizes[1];

                rowView.setLayoutParams(rowLayoutParams);

                bindUserRow(rowView, user);
            }
        } else {
            int i = 0;
            for (User user : activeUsers) {
                View rowView = activeUsersRoot.getChildAt(i);
                i++;
                bindUserRow(rowView, user);
            }
        }
    }

    public final String buildChallengeTitle(NearByGolfCourse course, Challenge challenge) {
        String timeString;
        String courseName = "";
        // The challenge start is read as UTC text in this pattern and reformatted in UTC as
        // weekday name, day, short month and year. A trailing comma and space let the course name
        // be appended directly.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d hh:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Without a course the name stays empty, so the title is just the date part.
        if (course != null) {
            courseName = course.name;
        } else {
            Logger4.logWarning(TAG, "getChallengeDetails: Can't get course name, NearByGolfCourse = null");
        }

        try {
            Date startDate = dateFormat.parse(challenge.start_utc_timestamp);
            dateFormat = new SimpleDateFormat("EEEE d MMM, yyyy, ", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeString = dateFormat.format(startDate);
        } catch (ParseException ex) {
            // If the start time can't be parsed, the title is only the course name, with no date.
            Logger4.logError(TAG, "Error while parsing challenge date", ex);
            return courseName;
        }

        return timeString + courseName;
    }

    public final void computeLayoutSizes() {
        int pressedHeaderHeight = (int) getResources().getDimension(R.dimen.land_leaderboard_pressed_header_height);
        // Width and height are the leaderboard's measured size, valid only after layout.
        int width = leaderboardLayout.getWidth();
        int height = leaderboardLayout.getHeight();

        if (pendingUsers != null && !pendingUsers.isEmpty()) {
            pendingPanelHeight = getResources().getDimensionPixelSize(R.dimen.leaderboard_land_pendingpanel_height);
        } else {
            pendingPanelHeight = 0;
        }
        cellSizes = new int[2];
        // Nine columns share the width, and the height left after the header and pending strip is
        // split evenly among active players. A width of 1800 gives 200 px columns; a height of
        // 1000 with a 100 px header, a 150 px strip and 5 players gives 150 px rows.
        cellSizes[0] = width / 9;
        cellSizes[1] = (height - pressedHeaderHeight - pendingPanelHeight) / activeUsers.size();
    }

    @Override
    public String getScreenName() {
        return TAG;
    }
}
