/*
 * Shows a challenge leaderboard as a panel that slides up over a dimmed background: a horizontal
 * list of score columns fed by an adapter chosen by game type, a fixed column of invited players
 * and a row of pending players. onCreate derives column and row sizes from the screen width and
 * reads the challenge, user and game type from the arguments, and onViewCreated finds the views
 * and builds the adapter. The adapter is handed updateLists and showError as callbacks, which
 * rebuild the player rows and resize the panel. open and close start and stop the adapter and play
 * the enter and exit animations, and inside ChallengeActivity onResume and onPause call them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.User;
import org.melriria.game.ui.ChallengeActivity;
import org.melriria.game.views.CircularImageView;
import org.melriria.game.views.HorizontalListView;
import org.melriria.game.views.UniversalImageView;

public class LeaderboardFragment extends TrackedScreenFragment implements ChallengeActivity.TabFragment, View.OnClickListener {

   /**
    * Serves both as the log tag and as the screen name returned by getScreenName.
    */
   public static final String TAG = AppUtils.getClassName(LeaderboardFragment.class);

    public View animateRoot;
    public View blurView;
    public HorizontalListView listView;
    public BaseAdapter adapter;
    public LayoutInflater inflater;
    public View progressView;
    public View networkErrorView;

    /**
     * sizes[0] is a score column width of a quarter of the screen width and sizes[1] a player row
     * height of 1.1 times that, e.g. a 1080 px wide screen gives 270 and 297; filled in onCreate
     * and read by every layout method.
     */
    public int[] sizes;

    public LinearLayout pendingLayout;
    public LinearLayout pendingUsersLayout;
    public RelativeLayout leaderboardView;
    public LinearLayout playersLayout;

    /**
     * Zero means no challenge was given; open then falls back to the session's round master.
     */
    public long challengeId;
    public long userId;
    public GameType gameType;
    public OnCloseListener closeListener;
    /**
     * Looked up by userId in onViewCreated and passed to whichever adapter initAdapter builds.
     */
    public RoundSessionManager gameSession;

    public static LeaderboardFragment newInstance(Bundle args) {
        LeaderboardFragment fragment = new LeaderboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Packs the challenge id, the current session's user id and the game type into arguments; the
     * game type goes in as a Serializable so onCreate can cast it back.
     */
    public static LeaderboardFragment newInstance(Challenge challenge) {
        Bundle args = new Bundle();
        args.putLong("extra_challenge_id", challenge.id);
        args.putLong("extra_user_id", UserSession.getUserId());
        args.putSerializable("extra_game_type", GameType.fromName(challenge.getAttributeValue().game_type));
        return newInstance(args);
    }

    /**
     * Keeps one row per pending user, reusing rows in place when the count is unchanged and
     * rebuilding them all when it changes; a null or empty array collapses the section to zero
     * height and removes every row.
     */
    public final void fillPendingUsers(User[] pending) {
        // Null and empty both give 0, so the loop below is never reached with a null array.
        int pendingSize = pending != null && pending.length > 0 ? pending.length : 0;

        if (pendingSize == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            pendingLayout.setLayoutParams(params);
            pendingUsersLayout.removeAllViews();
        } else {
            // The section's height is only reset when the row count changes; with pending users it
            // is one column width (sizes[0]) tall.
            if (pendingUsersLayout.getChildCount() != pendingSize) {
                pendingUsersLayout.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizes[0]);
                pendingLayout.setLayoutParams(params);
            }

            for (int i = 0; i < pending.length; i++) {
                final User user = pending[i];
                final View rowView;
                if (i < pendingUsersLayout.getChildCount()) {
                    rowView = pendingUsersLayout.getChildAt(i);
                    // Each row's tag holds the id of the user bound to it, set just below, so a
                    // row already showing the same user at this position is left as it is.
                    if (user.getId() == (long) rowView.getTag()) {
                        continue;
                    }
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowView = inflater.inflate(R.layout.view_leaderboard_pending_user, pendingLayout, false);
                    pendingUsersLayout.addView(rowView, layoutParams);
                }

                rowView.setTag(user.getId());
                final UniversalImageView avatar = (CircularImageView) rowView.findViewById(R.id.civ_avatar);
                final TextView usernameView = (TextView) rowView.findViewById(R.id.txt_pending);

                usernameView.setText(user.firstname);

                String avatarUrl = user.avatar;
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // Addresses that don't start with "http" get an "http:" prefix, and the %SIZE%
                    // placeholder is replaced by "small".
                    avatarUrl = avatarUrl.startsWith("http")? avatarUrl : "http:" + avatarUrl;
                    avatarUrl = avatarUrl.replace("%SIZE%", "small");
                    avatar.setPlaceholderResId(R.drawable.avatar);
                    avatar.setImageUri(avatarUrl);
                } else {
                    avatar.setImageResource(R.drawable.avatar);
                }
            }
        }
    }

    /**
     * Builds one fixed-height row per invited player and sets the panel's height to the title
     * height plus one row height per player, e.g. three players with sizes[1] = 297 add 891 px to
     * the title height.
     */
    public final void fillUsers(User[] invited) {
        if (getActivity() == null)
            return;

        int targetHeight;
        try {
            targetHeight = (int) getResources().getDimension(R.dimen.leaderboard_player_title_height);
        } catch (Exception e) {
            Logger4.logError(TAG, "Handled - addUsers:" + e, e);

            return;
        }

        // The tag holds the row count from the previous build; when it is absent the count is
        // taken as zero, so the first call always builds rows.
        Integer currentSize = (Integer) playersLayout.getTag();
        int prevCount = currentSize != null ? currentSize : 0;
        if (prevCount != invited.length) {
            playersLayout.removeAllViews();

            playersLayout.setTag(invited.length);
            for (User invite : invited) {
                targetHeight += sizes[1];
                View view = inflater.inflate(R.layout.view_leaderboard_user, playersLayout, false);
                playersLayout.addView(view);
                // Each row's height is forced to sizes[1] so that it matches the amount added to
                // targetHeight for it.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = sizes[1];
                view.setLayoutParams(params);
                bindUserRow(view, invite);
            }
        } else {
            // With the same count the rows are rebound by position, and the height is added in one
            // step, giving the same total as the per-row sum in the other branch.
            targetHeight += sizes[1] * invited.length;
            int index = 0;
            for (User invite : invited) {
                final View view = playersLayout.getChildAt(index++);
                bindUserRow(view, invite);
            }
        }

        // Sets an absolute height, so whatever showNetworkError or hideNetworkError added or
        // subtracted before is replaced here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leaderboardView.getLayoutParams();
        layoutParams.height = targetHeight;
        leaderboardView.setLayoutParams(layoutParams);
    }

    /**
     * Stops the adapter, fades out the dim view and slides the panel down; when the slide ends,
     * its listener hides the panel and then calls closeListener. The progress view is hidden at
     * once and any visible network error slides away.
     */
    public void close() {
        ((Refreshable)adapter).stop();

        Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeAnimation.setAnimationListener(new AnimationEndListener(blurView));
        blurView.startAnimation(fadeAnimation);

        Animation slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
        slideOutAnimation.setAnimationListener(new AnimationEndListener(animateRoot, closeListener));
        animateRoot.startAnimation(slideOutAnimation);

        progressView.setVisibility(View.GONE);
        hideNetworkError();
    }

    /**
     * Acts only while the error view is visible: it slides the view down, hides it when the
     * animation ends, and shrinks the panel by the view's height to undo the growth from
     * showNetworkError. Returns at once when the fragment has no context.
     */
    public final void hideNetworkError() {
        Context context = getContext();
        if (null == context) return;

        if (networkErrorView.getVisibility() == View.VISIBLE) {
            final Animation slideOutErrorAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_down);
            slideOutErrorAnimation.setAnimationListener(new AnimationEndListener(networkErrorView));
            networkErrorView.startAnimation(slideOutErrorAnimation);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leaderboardView.getLayoutParams();
            layoutParams.height = layoutParams.height - networkErrorView.getHeight();
            leaderboardView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Success callback for the adapter: slides away a visible progress view, hides any network
     * error, then rebuilds the pending and invited rows. Returns at once when the fragment has no
     * context, so a late callback after detaching changes nothing.
     */
    public final void updateLists(User[] invited, User[] pending) {
        Context context = getContext();
        if (null == context) return;

        if (progressView.getVisibility() == View.VISIBLE) {
            Animation progressHideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_down);
            progressHideAnimation.setAnimationListener(new AnimationEndListener(progressView));
            progressView.startAnimation(progressHideAnimation);
        }

        hideNetworkError();
        // One column width per adapter item, e.g. 5 items at 270 px give a content width of 1350
        // px.
        listView.setContentWidth(adapter.getCount() * sizes[0]);
        fillPendingUsers(pending);
        fillUsers(invited);
    }

    /**
     * Failure callback for the adapter: hides a visible progress view as updateLists does, then
     * shows the network error and leaves the player rows as they are.
     */
    public final void showError() {
        Context context = getContext();
        if (null == context) return;

        if (progressView.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_down);
            animation.setAnimationListener(new AnimationEndListener(progressView));
            progressView.startAnimation(animation);
        }

        showNetworkError();
    }

    /**
     * Stores the id, then picks the adapter by game type: MATCH and STROKE get
     * ChallengeLeaderboardAdapter, NASSAU gets HoleLeaderboardAdapter, and any other type, null
     * included, gets MatchAdapter. Without a list view or an activity no adapter is built and the
     * field keeps its earlier value.
     */
    public final void initAdapter(long challengeId, GameType gameType) {
        this.challengeId = challengeId;

        FragmentActivity activity = getActivity();
        if (listView != null && activity != null) {
            if (gameType == GameType.MATCH || gameType == GameType.STROKE)
                adapter = new ChallengeLeaderboardAdapter(activity, challengeId, sizes, false, gameSession,
                        this::updateLists, this::showError);
            else if (gameType == GameType.NASSAU)
                adapter = new HoleLeaderboardAdapter(activity, challengeId, sizes, gameSession, this::updateLists, null, null, this::showError);
            else
                adapter = new MatchAdapter(activity, sizes, gameSession,this::updateLists, this::showError);

            listView.setAdapter(adapter);
        }
    }

    @Override
    public void refresh() {
    }

    /**
     * A challenge page's tab opens its board as it is shown, as LiveLeaderboardActivity.onResume opens its own, and closes
     * it when the page or the tab is left, so that the board's polling frees the tasks' thread for the page's other tasks.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Outside ChallengeActivity nothing opens the panel here, so open runs only when called
        // directly.
        if (getActivity() instanceof ChallengeActivity) open();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof ChallengeActivity) close();
    }

    /**
     * Fills in a zero challenge id from the session's round master when one exists; the adapter
     * keeps the id it was built with, so only the field changes.
     */
    public void open() {
        if (challengeId == 0) {
            final RoundMaster roundMaster = gameSession.getRoundMaster();
            if (roundMaster != null) {
                challengeId = roundMaster.getChallengeId();
            }
        }

        // The progress view stays up until updateLists or showError slides it away.
        progressView.setVisibility(View.VISIBLE);

        ((Refreshable)adapter).start();

        // animate dim background
        Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // The view is made visible before animating, because the end listener used by close leaves
        // it INVISIBLE.
        blurView.setVisibility(View.VISIBLE);
        blurView.startAnimation(fadeAnimation);

        // animate letterBox
        animateRoot.setVisibility(View.VISIBLE);
        Animation letterBoxAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        animateRoot.startAnimation(letterBoxAnimation);
    }

    /**
     * Acts only when the error view is not yet visible: it shows the view, slides it up and grows
     * the panel by the view's height, the amount hideNetworkError later subtracts.
     */
    public final void showNetworkError() {
        final Context context = getContext();
        if (null == context) return;

        if (networkErrorView.getVisibility() != View.VISIBLE) {
            networkErrorView.setVisibility(View.VISIBLE);
            final Animation slideOutErrorAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_up);
            networkErrorView.startAnimation(slideOutErrorAnimation);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leaderboardView.getLayoutParams();
            layoutParams.height = layoutParams.height + networkErrorView.getHeight();
            leaderboardView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Binds one invited-player row; a null user shows the default avatar, "-" as the name and "-
     * HCP". The avatar is sized to 45% of a column width, e.g. 270 px gives 121 px after
     * truncation.
     */
    public final void bindUserRow(View view, User user) {
        CircularImageView avatarView = (CircularImageView) view.findViewById(R.id.civ_avatar);
        ViewGroup.LayoutParams layoutParams = avatarView.getLayoutParams();
        layoutParams.height = layoutParams.width = (int) (sizes[0] * 0.45);
        avatarView.setLayoutParams(layoutParams);

        final String avatarUrl = user != null ? user.avatar : "";
        final String username = user != null ? user.firstname : "-";
        // Integer.MIN_VALUE marks a missing handicap
        final int handicap = user != null ? user.getHandicap() : Integer.MIN_VALUE;

        if (!TextUtils.isEmpty(avatarUrl)) {
            String url = avatarUrl.startsWith("http")? avatarUrl : "http:" + avatarUrl;
            url = url.replace("%SIZE%", "small");
            avatarView.setPlaceholderResId(R.drawable.avatar);
            avatarView.setImageUri(url);
        } else {
            avatarView.setImageResource(R.drawable.avatar);
        }

        final TextView nameView = (TextView) view.findViewById(R.id.txt_username);
        final TextView hdbView = (TextView) view.findViewById(R.id.txt_hdp);
        nameView.setText(username);

        final String handicapText;
        // Negative values are shown with a plus sign, e.g. -3 becomes "+3 HCP", while 12 stays "12
        // HCP".
        if (handicap == Integer.MIN_VALUE) {
            handicapText = "- HCP";
        } else if (handicap < 0) {
            handicapText = String.format(Locale.US, "%+d HCP", -handicap);
        } else {
            handicapText = String.format(Locale.US, "%d HCP", handicap);
        }
        hdbView.setText(handicapText);
    }

    @Override
    public void onClick(View view) {
        // Only the close text is handled here; the dim view has its own empty click handler.
        switch (view.getId()) {
            case R.id.txt_leaderboard_close:
                close();

                break;

            default:
                // get rid of un-handled view lint
                break;
        }
    }

    /**
     * Animation listener that hides the given view when the animation ends and then calls the
     * optional close listener; a null view or listener is skipped.
     */
    public static class AnimationEndListener implements Animation.AnimationListener {

        public final OnCloseListener listener;
        public final View view;

        public AnimationEndListener(View view) {
            this(view, null);
        }

        public AnimationEndListener(View view, OnCloseListener listener) {
            this.view = view;
            this.listener = listener;
        }

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            if (view != null) {
                // INVISIBLE rather than GONE keeps the view's space in the layout, and the VISIBLE
                // checks in the show and hide methods rely on this state.
                view.setVisibility(View.INVISIBLE);
            }

            if (listener != null) {
                listener.onClose();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void setHeaderHeight(int headerHeight) {
    }

    @Override
    public void setTranslationY(int translationY) {
    }

    @Override
    public ChallengeActivity.Tab getTabType() {
        return ChallengeActivity.Tab.LEADERBOARD;
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Returns early without an activity, leaving sizes, inflater and the argument fields unset
     * even though the layout methods read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity context = getActivity();
        if (null == context) return;

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        sizes = new int[2];
        // Integer division drops the remainder, e.g. a 1081 px width also gives 270.
        sizes[0] = size.x / 4;
        sizes[1] = (int) (sizes[0] * 1.1);

        inflater = LayoutInflater.from(context);

        Bundle extras = getArguments();
        if (extras != null) {
            challengeId = extras.getLong("extra_challenge_id");
            userId = extras.getLong("extra_user_id");
            // Missing keys read as 0 or null; a null game type sends initAdapter to MatchAdapter.
            gameType = (GameType) extras.get("extra_game_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tagging_leaderboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        animateRoot = view.findViewById(R.id.rl_leaderboard_toanimate);
        leaderboardView = (RelativeLayout) view.findViewById(R.id.view_leaderboard);

        LinearLayout leaderboardUserLayout = (LinearLayout) view.findViewById(R.id.ll_leaderboard_users);
        pendingLayout = (LinearLayout) view.findViewById(R.id.ll_leaderboard_pending);
        pendingUsersLayout = (LinearLayout) view.findViewById(R.id.ll_leaderboard_pending_users);

        view.findViewById(R.id.txt_leaderboard_close).setOnClickListener(this);
        ViewGroup.LayoutParams params;
        params = leaderboardUserLayout.getLayoutParams();
        // The fixed player column is exactly one score column wide, so it lines up with the
        // horizontal list's columns.
        params.width = sizes[0];
        leaderboardUserLayout.setLayoutParams(params);

        blurView = view.findViewById(R.id.view_leaderboard_blur);
        // Giving the dim view a click handler, even an empty one, makes it consume taps so they
        // don't reach the views beneath it.
        blurView.setOnClickListener(LeaderboardFragment::onBlurClick);

        playersLayout = (LinearLayout) view.findViewById(R.id.ll_leaderboard_users_root);
        progressView = view.findViewById(R.id.smooth_me);
        networkErrorView = view.findViewById(R.id.txt_network_error);

        listView = (HorizontalListView) view.findViewById(R.id.hlv_leaderboard);

        // The session and adapter are set up only when arguments exist; otherwise adapter stays
        // null.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Uses the user id read from the arguments in onCreate.
            gameSession = GameSessionRepository.getSession(userId);
            initAdapter(challengeId, gameType);
        }
    }

    public interface OnCloseListener {
        void onClose();
    }

    public static void onBlurClick(View view) {
    }
}
