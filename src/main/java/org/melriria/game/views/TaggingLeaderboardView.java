/*
 * A slide-up leaderboard panel for a round: the constructors measure the display, inflate the
 * layout and show the cached user, then setChallengeId picks a list adapter by game type and wires
 * its callbacks back into this view. The adapter reports players through onUsersUpdated, which
 * rebuilds the pending strip and the user rows and resizes the panel, and reports the end of
 * loading through hideLoading. show and hideLeaderboard animate the blur and panel in and out and
 * start or stop the adapter. For Nassau games the adapter also reports press types; the press
 * button leads through PressCallDialog to a CreatePressTask that sends the request in the
 * background.
 */
package org.melriria.game.views;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.NassauPress;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.TeamUser;
import org.melriria.game.data.model.User;
import org.melriria.game.ui.ChallengeActivity;

import unnamed.AppUtils;
import unnamed.DialogHelper;
import unnamed.GameType;
import unnamed.HoleLeaderboardAdapter;
import unnamed.Logger4;
import unnamed.ChallengeLeaderboardAdapter;
import unnamed.MatchAdapter;
import unnamed.ObjectCache;
import unnamed.PressCallDialog;
import unnamed.Refreshable;
import unnamed.RoundSessionManager;
import unnamed.ServerApi;

public class TaggingLeaderboardView extends RelativeLayout implements ChallengeActivity.TabFragment, View.OnClickListener {

    public static final String TAG = AppUtils.getClassName(TaggingLeaderboardView.class);

    /**
     * Hides a view when its exit animation ends. It uses INVISIBLE, so the view keeps its layout
     * space, and then calls the optional close listener.
     */
    public static class HideOnEndListener implements Animation.AnimationListener {

        public final View view;
        public final LeaderboardListener closeListener;

        public HideOnEndListener(View view) {
            this(view, null);
        }

        public HideOnEndListener(View view, LeaderboardListener listener) {
            this.view = view;
            this.closeListener = listener;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(view != null) {
                view.setVisibility(INVISIBLE);
            }
            if(closeListener != null) {
                closeListener.onClose();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Sends a press request off the UI thread. The context is held weakly so a closed screen can
     * be freed while the request is still running.
     */
    public static class CreatePressTask extends BackgroundTask {

        public final WeakReference<Context> contextRef;
        public final long challengeId;

        public CreatePressTask(Context context, long challengeId) {
            super(getLogTag());
            this.contextRef = new WeakReference<>(context);
            this.challengeId = challengeId;
        }

        /**
         * Only the first list in types is sent. Each listed failure is logged and turned into
         * false, so onPressResult sees a failed result instead of an exception.
         */
        public Boolean createPress(List... types) {
            try {
                return ServerApi.createPress(this.challengeId, types[0], getLogTag());
            } catch (InterruptedException | NetworkErrorException | TimeoutException | ExecutionException e) {
                Logger4.warn(getLogTag(), "Handled - Create Press:" + e, e);
            }
            return false;
        }

        public void onPressResult(Boolean result) {
            Context context = contextRef.get();
            // The error dialog appears only for a failed request and only while the context is
            // still reachable.
            if(!result && context != null) {
                DialogHelper.showSimpleError(context, "Network error", "Error while press");
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            // submitPress passes a one-element List array, which is why params can be cast to
            // List[].
            return createPress((List[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onPressResult((Boolean) result);
        }
    }

    public TaggingLeaderboardView(Context context) {
        super(context);
        initSizes();
    }

    public TaggingLeaderboardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initSizes();
    }

    public TaggingLeaderboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSizes();
    }

    public Activity activity;

    public Button pressButton;
    public RelativeLayout leaderboard;
    public LinearLayout usersRoot;
    public HorizontalListView listView;

    public View loadingView;
    public View networkErrorView;
    /**
     * Set in setChallengeId according to the game type. The code casts it to Refreshable to start
     * and stop it, so each adapter chosen there must implement that interface.
     */
    public BaseAdapter adapter;
    public RoundSessionManager challenge;

    public OnPressCheckedListener pressCheckedListener;

    public LinearLayout pendingRoot;
    public LinearLayout pendingUsers;

    /**
     * sizes[0] is a quarter of the display width and serves as the column width and the pending
     * strip height; sizes[1] is 110% of it and serves as the user row height.
     */
    public int[] sizes;
    /**
     * True from show until hideLeaderboard; isShowing reads it.
     */
    public boolean open;

    public long challengeId;

    public LeaderboardListener leaderboardListener;
    /**
     * Press types and permission last reported by the Nassau adapter, read when the press button
     * is tapped.
     */
    public List selectedTypes;
    public boolean pressAllowed;
    public View animatedRoot;
    public View blurView;
    public LayoutInflater inflater;

    /**
     * The request starts at once. Swapping the press button for the loading view and restarting
     * the adapter happen only when an adapter exists; the outcome arrives later in
     * CreatePressTask.onPressResult.
     */
    private void submitPress(List pressTypes) {
        new CreatePressTask(getContext(), challengeId).execute(new List[]{pressTypes});
        if(adapter != null) {
            pressButton.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
            ((Refreshable)this.adapter).start();
        }
    }

    public void setOnPressCheckedListener(OnPressCheckedListener listener) {
        this.pressCheckedListener = listener;
    }

    public boolean isShowing() {
        return this.open;
    }

    public final void showPending() {
        // This reveals the network error strip. The visibility check keeps the leaderboard from
        // growing twice, and hideNetworkError subtracts the same height, so the two calls stay
        // paired.
        if(networkErrorView.getVisibility() != VISIBLE) {
            networkErrorView.setVisibility(VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
            networkErrorView.startAnimation(animation);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leaderboard.getLayoutParams();
            params.height += networkErrorView.getHeight();
            leaderboard.setLayoutParams(params);
        }
    }

    /**
     * Fills one leaderboard row. The avatar is 45% of the row height: with sizes[1] = 297 it
     * becomes (int) 133.65 = 133 px square.
     */
    public final void bindUser(View row, User user) {
        if(user == null) {
            return;
        }
        CircularImageView avatar = (CircularImageView) row.findViewById(R.id.civ_avatar);
        ViewGroup.LayoutParams layoutParams = avatar.getLayoutParams();

        int size = (int)(this.sizes[1] * 0.45);//sizes of avatar

        layoutParams.width = layoutParams.height = size;
        avatar.setLayoutParams(layoutParams);

        if (!TextUtils.isEmpty(user.avatar)) {
            String url = user.avatar;
            // A path without a scheme, such as one starting with //, gets http: in front, and the
            // %SIZE% token is then replaced with small.
            if (!user.avatar.startsWith("http")) {
                url = "http:" + url;
            }

            url = url.replace("%SIZE%", "small");
            avatar.setPlaceholderResId(R.drawable.avatar);
            avatar.setImageUri(url);
        } else {
            avatar.setImageResource(R.drawable.avatar);
        }
        TextView userName = (TextView) row.findViewById(R.id.txt_username);

        userName.setText(user.firstname);

        TextView hdp = (TextView) row.findViewById(R.id.txt_hdp);
        String hpdText = "";
        // Integer.MIN_VALUE marks an unknown handicap and has to be tested first, since negating
        // it would overflow. Negative values print with a plus sign, so -3 shows as +3 HCP, while
        // 12 shows as 12 HCP.
        if(user.getHandicap() == Integer.MIN_VALUE) {
            hpdText = "- HCP";
        } else if(user.getHandicap() < 0) {
            hpdText = String.format(Locale.US, "%+d HCP", (user.getHandicap() * -1));
        } else {
            hpdText = String.format(Locale.US, "%d HCP", user.getHandicap());
        }
        hdp.setText(hpdText);
    }

    public final void addPendingUsers(User[] users) {
        int length = 0;
        if(users != null && users.length > 0) {
            length = users.length;
        }

        // A null or empty array collapses the pending strip to height 0 and drops its rows, so the
        // next pending users count as a change and bring the strip back.
        if(length == 0) {
            LinearLayout.LayoutParams pendingWrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            pendingRoot.setLayoutParams(pendingWrapperParams);
            pendingUsers.removeAllViews();
            return;
        }

        // A change in the count wipes every row and gives the strip the height sizes[0]; with the
        // same count the rows below are reused.
        if(pendingUsers.getChildCount() != length) {
            pendingUsers.removeAllViews();
            LinearLayout.LayoutParams pendingWrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.sizes[0]);
            pendingRoot.setLayoutParams(pendingWrapperParams);
        }

        for (int k = 0; k < users.length; k++) {
            User user = users[k];
            View row = null;
            // A reused row carries its user's id as a Long tag, set further down in this loop.
            if(k < pendingUsers.getChildCount()) {
                row = pendingUsers.getChildAt(k);
                // row already shows this user
                if(user.getId() == (Long) row.getTag()) {
                    continue;
                }
            } else {
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Inflating against pendingRoot without attaching only supplies layout parameters;
                // the row is then added to pendingUsers with wrap-content parameters.
                row = this.inflater.inflate(R.layout.view_leaderboard_pending_user, pendingRoot, false);
                pendingUsers.addView(row, rowParams);
            }


            row.setTag(user.getId());
            CircularImageView avatar = (CircularImageView) row.findViewById(R.id.civ_avatar);
            TextView userName = (TextView) row.findViewById(R.id.txt_pending);
            userName.setText(user.firstname);


            if (!TextUtils.isEmpty(user.avatar)) {
                String url = user.avatar;
                if (!user.avatar.startsWith("http")) {
                    url = "http:" + url;
                }

                url = url.replace("%SIZE%", "small");
                avatar.setPlaceholderResId(R.drawable.avatar);
                avatar.setImageUri(url);
            } else {
                avatar.setImageResource(R.drawable.avatar);
            }
        }
    }


    /**
     * Sizes the leaderboard to the title height plus one row per user: a 48 px title and 3 rows of
     * 297 px give 48 + 891 = 939 px. users must not be null.
     */
    public final void addUsers(User[] users) {
        int pixels = 0;
        boolean updateOnly = false;
        try {
            float v = getResources().getDimension(R.dimen.leaderboard_player_title_height);
            pixels = (int) v;
        } catch(Exception e) {
            // If the title height cannot be read, the method returns before touching any row.
            Logger4.error(TAG, "Handled - addUsers:" + e, e);
            return;
        }

        // The row count is kept as an Integer tag on usersRoot. A different count rebuilds every
        // row; the same count only rebinds the existing rows in order.
        int oldUsersLenght = usersRoot.getTag() == null ? 0 : (Integer) usersRoot.getTag();

        if(oldUsersLenght != users.length) {
            usersRoot.removeAllViews();
            usersRoot.setTag(users.length);
        } else {
            updateOnly = true;
        }

        int usersIndex = 0;
        if(!updateOnly) {
            for (User user : users) {
                View row = null;
                row = this.inflater.inflate(R.layout.view_leaderboard_user, usersRoot, false);
                usersRoot.addView(row);
                pixels += this.sizes[1];
                ViewGroup.LayoutParams rowParams = row.getLayoutParams();
                rowParams.height = this.sizes[1];
                row.setLayoutParams(rowParams);
                bindUser(row, user);
            }
        } else {
            pixels += this.sizes[1] * users.length;
            for(User user : users) {
                View row = usersRoot.getChildAt(usersIndex++);
                bindUser(row, user);
            }
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.leaderboard.getLayoutParams();
        lp.height = pixels;
        this.leaderboard.setLayoutParams(lp);
    }

    /**
     * sizes must already be set, since the users column takes sizes[0] as its width and addUsers
     * reads sizes[1]. The cached user is shown as the only row until an adapter reports the real
     * list.
     */
    public final void initViews(){
        this.inflater = LayoutInflater.from(this.activity);
        this.inflater.inflate(R.layout.fragment_tagging_leaderboard, this, true);
        this.animatedRoot = findViewById(R.id.rl_leaderboard_toanimate);
        this.leaderboard = (RelativeLayout) findViewById(R.id.view_leaderboard);
        LinearLayout usersContainer = (LinearLayout) findViewById(R.id.ll_leaderboard_users);
        this.pendingRoot = (LinearLayout) findViewById(R.id.ll_leaderboard_pending);
        this.pendingUsers = (LinearLayout) findViewById(R.id.ll_leaderboard_pending_users);

        View closeButton = findViewById(R.id.txt_leaderboard_close);
        closeButton.setOnClickListener(this);
        this.pressButton = (Button) findViewById(R.id.btn_press);
        this.pressButton.setOnClickListener(this);
        ViewGroup.LayoutParams lps = usersContainer.getLayoutParams();
        lps.width = sizes[0];
        usersContainer.setLayoutParams(lps);

        this.blurView = findViewById(R.id.view_leaderboard_blur);
        // Setting a listener makes the blur clickable, so taps on it are consumed instead of
        // reaching views beneath; the handler itself does nothing.
        this.blurView.setOnClickListener((View v) -> onBlurClick(v));

        this.usersRoot = (LinearLayout) findViewById(R.id.ll_leaderboard_users_root);

        this.loadingView = findViewById(R.id.smooth_me);

        this.networkErrorView = findViewById(R.id.txt_network_error);

        this.listView = (HorizontalListView) findViewById(R.id.hlv_leaderboard);

        User loadedUser = ObjectCache.loadUser();
        addUsers(new User[] {loadedUser});
    }

    /**
     * The tab hooks below do nothing for this view.
     */
    @Override
    public void setTranslationY(int headerHeight) {
    }

    @Override
    public void setHeaderHeight(int headerHeight) {

    }

    @Override
    public void refresh() {

    }

    /**
     * The adapter is stopped first so it stops reporting updates while hidden. The blur and panel
     * become invisible only when their exit animations end, and leaderboardListener.onClose runs
     * at the end of the panel's animation, not in this method.
     */
    public void hideLeaderboard() {
        open = false;

        if (adapter != null) {
            ((Refreshable)this.adapter).stop();
        }
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        anim.setAnimationListener(new HideOnEndListener(blurView));
        blurView.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_down);
        anim.setAnimationListener(new HideOnEndListener(this.animatedRoot, this.leaderboardListener));
        this.animatedRoot.startAnimation(anim);

        loadingView.setVisibility(GONE);
        pressButton.setVisibility(GONE);
        hideNetworkError();
    }

    public final void hideNetworkError() {
        if(networkErrorView.getVisibility() == VISIBLE) {

            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
            anim.setAnimationListener(new HideOnEndListener(networkErrorView));
            networkErrorView.startAnimation(anim);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leaderboard.getLayoutParams();
            params.height -= networkErrorView.getHeight();
            leaderboard.setLayoutParams(params);
        }
    }

    public static String getLogTag() {
        return TAG;
    }

    public static void onBlurClick(View button) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // When pressAllowed is true, an info dialog about Nassau presses comes first and its
        // button opens the press dialog; otherwise the press dialog opens directly. Both paths use
        // selectedTypes as last set by onPressTypesChanged.
        if(id == R.id.txt_leaderboard_close) {
            hideLeaderboard();
        } else if(id == R.id.btn_press) {
            if(this.pressAllowed) {
                DialogHelper.showInfo(getContext(), getResources().getString(R.string.game_type_info_nassau_press_title), getResources().getString(R.string.game_type_info_nassau_press), (android.view.View v1) -> {
                    onPressButtonClick(v1);
                });
            } else {
                showPressDialog(selectedTypes);
            }
        }
    }

    private void onPressButtonClick(View button) {
        showPressDialog(selectedTypes);
    }

    public final void initSizes() {
        // getContext must be an Activity or this cast fails. On a 1080 px wide display sizes
        // becomes {270, 297}, since 270 * 1.1 truncates to 297.
        this.activity = (Activity) getContext();

        Display display = this.activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        this.sizes = new int[2];
        this.sizes[0] = size.x / 4;
        this.sizes[1] = (int)(this.sizes[0] * 1.1);
        // initViews runs last because it depends on the sizes just computed.
        initViews();
    }

    @Override
    public ChallengeActivity.Tab getTabType() {
        return ChallengeActivity.Tab.LEADERBOARD;
    }

    /**
     * Stores the id and session, then picks the adapter by game type: match and stroke use
     * ChallengeLeaderboardAdapter, Nassau uses HoleLeaderboardAdapter with the press callbacks,
     * and any other type uses MatchAdapter. An adapter that is already of the right class is kept,
     * not rebuilt; each of them reports rows through onUsersUpdated and the end of loading through
     * hideLoading.
     */
    public void setChallengeId(long id, RoundSessionManager ch) {
        Logger4.info(TAG, "setChallengeId: " + id);
        this.challengeId = id;
        this.challenge = ch;

        // Without the list view nothing is bound, but the id and session are still stored.
        if(listView == null) {
            return;
        }

        GameType gameType = this.challenge.getRoundMaster().getGameType();
        if(gameType == GameType.MATCH || gameType == GameType.STROKE) {
            if(!(this.adapter instanceof ChallengeLeaderboardAdapter)) {
                this.adapter = new ChallengeLeaderboardAdapter(this.activity, id, this.sizes, false, this.challenge, (User[] users, User[] pending) -> {
                    onUsersUpdated(users, pending);
                }, () -> hideLoading());
            }
        } else if(gameType == GameType.NASSAU) {
            if(!(this.adapter instanceof HoleLeaderboardAdapter)) {
                this.adapter = new HoleLeaderboardAdapter(this.activity, id, this.sizes, this.challenge, (User[] users, User[] pending) -> {
                    onUsersUpdated(users, pending);
                }, (types, pressingUser, pressAllowed) -> {
                    onPressTypesChanged(types, pressingUser, pressAllowed);
                }, (NassauPress press, User user) -> {
                    onPressSelected(press, user);
                }, () -> {
                    hideLoading();
                });
            }
        } else {
            if(!(this.adapter instanceof MatchAdapter)) {
                this.adapter = new MatchAdapter(this.activity, this.sizes, this.challenge, (User[] users, User[] pending) -> {
                    onUsersUpdated(users, pending);
                }, () -> {
                    hideLoading();
                });
            }
        }

        listView.setAdapter(this.adapter);
    }

    /**
     * Clears the loading and network error states, then lays out the pending users before the main
     * rows, whose count sets the leaderboard height.
     */
    public final void onUsersUpdated(User[] users, User[] pendingUsers) {
        if(loadingView.getVisibility() == VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
            anim.setAnimationListener(new HideOnEndListener(loadingView));
            loadingView.startAnimation(anim);
        }

        hideNetworkError();
        addPendingUsers(pendingUsers);
        addUsers(users);
    }

    /**
     * Besides sliding the loading view away, this reveals the network error strip through
     * showPending; the next onUsersUpdated hides it again.
     */
    public final void hideLoading() {
        if(loadingView.getVisibility() == VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
            anim.setAnimationListener(new HideOnEndListener(loadingView));
            loadingView.startAnimation(anim);
        }
        showPending();
    }

    public final void onPressTypesChanged(List pressTypes, TeamUser pressingUser, boolean pressAllowed) {
        // A null or empty list leaves the press button and stored types unchanged. Otherwise the
        // button appears, the types and permission are kept for onClick, and the adapter restarts.
        // pressingUser is not used.
        if(pressTypes == null || pressTypes.isEmpty()) {
            return;
        }
        pressButton.setVisibility(VISIBLE);
        selectedTypes = pressTypes;
        this.pressAllowed = pressAllowed;
        if(adapter != null) {
            ((Refreshable)this.adapter).start();
        }
    }

    public static interface OnPressCheckedListener {
        void onPressChecked();
    }

    /**
     * pressCheckedListener must be set through setOnPressCheckedListener before the Nassau adapter
     * reports a selected press, because it is called right after the confirmation dialog opens.
     */
    public final void onPressSelected(NassauPress press, User user) {
        if(press == null || user == null) {
            return;
        }
        DialogHelper.showPressAdded(getContext(), press, user);
        this.pressCheckedListener.onPressChecked();
    }

    public void show() {

        this.open = true;

        // When no challenge id is stored yet, it is taken from the session's round master, so
        // setChallengeId must already have supplied the session.
        if(challengeId == 0) {
            RoundMaster master = this.challenge.getRoundMaster();
            if(master != null) {
                challengeId = master.getChallengeId();
            }

        }

        // The loading view is shown before the adapter starts, so it is visible when the first
        // update arrives to slide it away.
        this.loadingView.setVisibility(VISIBLE);
        if(this.adapter != null) {
            ((Refreshable) this.adapter).start();
        }
        Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
        this.blurView.setVisibility(View.VISIBLE);
        this.blurView.startAnimation(anim);
        this.animatedRoot.setVisibility(View.VISIBLE);
        anim = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_up);
        this.animatedRoot.startAnimation(anim);
    }

    public final void showPressDialog(List types) {
        PressCallDialog dialog = new PressCallDialog();
        // The dialog hands back the chosen press types, which go straight to submitPress.
        dialog.showDialog(getContext(), types, pressTypes -> submitPress(pressTypes));
    }

    /**
     * Notified once the panel's closing animation has ended.
     */
    public static interface LeaderboardListener {
        void onClose();
    }

    public void setLeaderboardListener(LeaderboardListener listener) {
        this.leaderboardListener = listener;
    }
}
