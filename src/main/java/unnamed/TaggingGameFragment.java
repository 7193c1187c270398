/*
 * Drives the in-round tagging screen: it loads one of two layouts, finds its views, wires their
 * clicks to the hosting TaggingActivity, and keeps the hole number, par, yardage, score, putts and
 * glow-pad targets in step with the shared RoundSessionManager. A ViewAnimator shows one ViewMode
 * child at a time. Opening the leaderboard, weather view or invite saves the current mode in
 * displayState and switches to CLOSE, and onResumeView switches back. setupContentView must run
 * before setupView, and setupView before setupClickListeners, because each later step reads views
 * or the layout flag set by the earlier one. At round end a background task builds per-hole chart
 * data relative to par and hands it to the round menu.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.ChartItem;
import org.melriria.game.data.model.ClubUsageDataAndPerformance;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.ScorecardAPI;
import org.melriria.game.data.model.ScorecardItem;
import org.melriria.game.data.model.object.MySparseArray;
import org.melriria.game.maps.GameGolfMapView;
import org.melriria.game.ui.BluetoothBaseActivity;
import org.melriria.game.ui.TaggingActivity;
import org.melriria.game.views.AIClubView;
import org.melriria.game.views.AddShotView;
import org.melriria.game.views.LockMapView;
import org.melriria.game.views.PlaysLikeView;
import org.melriria.game.views.SnapshotView;
import org.melriria.game.views.TaggingLeaderboardView;
import org.melriria.game.views.glowpad.GlowPadView;
import org.melriria.game.views.weather.WeatherButton;
import org.melriria.game.views.weather.WeatherView;

public class TaggingGameFragment extends TaggingBaseFragment {

    // region Members
    private static final String TAG = AppUtils.getClassName(TaggingGameFragment.class);

    /**
     * Computes the end-of-round chart data. The round state, map controller, menu and hole map are
     * held weakly so a pending task does not keep them alive. The counters are filled in
     * doInBackground and read in onPostExecute.
     */
    private static class EndRoundChartTask extends BackgroundTask {
        /**
         * One item per (hole, shot slot) pair visited in computeChart, in holesMap order. It is
         * read on the UI thread only after the background step has finished.
         */
        public final ArrayList<ChartItem> chartItems = new ArrayList<>();
        private final WeakReference<GolfShotMapController> mapControllerRef;
        private final WeakReference<MySparseArray> holesMapRef;
        private final WeakReference<RoundSessionManager> roundStateRef;
        private final WeakReference<RoundMenuFragment> menuRef;
        /**
         * Set at the end of computeChart, for example "1 HOLE" or "4 HOLES". It stays null when
         * computeChart returns early.
         */
        private String chartTitle;
        /**
         * Sum of each scored slot's strokes minus par. For example, scores of 5 and 3 on par-4
         * holes give 1 + (-1) = 0.
         */
        private long scoreDiffTotal = 0;
        private long strokesTotal = 0;
        /**
         * Counts each scored slot rather than each distinct hole number, so a hole with two scored
         * slots adds 2.
         */
        private int holesPlayed = 0;

        private EndRoundChartTask(RoundSessionManager roundState
                , GolfShotMapController mapController
                , RoundMenuFragment menu
                , MySparseArray holesMap) {
            super(TAG);
            roundStateRef = new WeakReference<>(roundState);
            mapControllerRef = new WeakReference<>(mapController);
            menuRef = new WeakReference<>(menu);
            holesMapRef = new WeakReference<>(holesMap);
        }

        /**
         * Walks every hole key in holesMap and every shot slot that the round state reports for
         * that hole, and adds a ChartItem for each slot. It returns false when any weakly held
         * object has already been collected, and true once the totals and title are filled in.
         */
        protected Boolean computeChart(ScorecardAPI... params) {
            Logger4.d(TAG, "Updating endRound Chart");
            if (params == null) return null;
            RoundSessionManager roundState = roundStateRef.get();
            GolfShotMapController golfShotMapController = mapControllerRef.get();
            MySparseArray holesMap = holesMapRef.get();
            ScorecardAPI scorecard = params[0];
            // The scorecard itself is not checked here, so a missing par lookup is handled only by
            // the try block below.
            if (holesMap == null || roundState == null || golfShotMapController == null) {
                return false;
            }
            // Gender decides whether the men's or the women's par is subtracted.
            boolean isMale =  roundState.getGolfGender() == Enums.GolfGender.MALE;
            roundState.getRoundScoreString();
            for (int i = 0; i < holesMap.size(); i++) {
                int currentHole = holesMap.keyAt(i);
                ScorecardItem scorecardItem = (ScorecardItem) holesMap.get(currentHole);
                // The value is used as the number of shot slots for this hole; each slot gets its
                // own packed position key.
                int shotCount = roundState.getHolesInSection(currentHole);
                long teeDiffScore = 0;
                boolean empty = true;
                for (int j = 0; j < shotCount; j++) {
                    // Combines the hole number and the slot index into one int key for the
                    // per-position score lookup.
                    int holePosition = ShotListMap.packPair(currentHole, j);
                    long holeScore = roundState.getHoleScore(holePosition);
                    long teeDiffScore1 = holeScore;
                    // The item for this hole is overwritten on each pass, so after the loop it
                    // holds the last slot's score.
                    scorecardItem.userScore = String.valueOf(holeScore);
                    // A zero score marks an unplayed slot. It still produces a ChartItem, but with
                    // a difference of 0 and empty set to true, and it does not count toward
                    // holesPlayed or strokesTotal.
                    if (holeScore != 0) {
                        holesPlayed++;
                        strokesTotal += holeScore;

                        // Score relative to the hole's par
                        try {
                            // Hole numbers start at 1 and the hole index list starts at 0, so hole
                            // 1 reads entry 0. If the lookup throws, teeDiffScore1 keeps the raw
                            // score: a 5 on a hole with no par entry charts as 5, not as 5 minus
                            // par.
                            teeDiffScore1 = holeScore - (isMale
                                    ? scorecard.getHoleIndex().get(currentHole - 1).getMenPar()
                                    : scorecard.getHoleIndex().get(currentHole - 1).getWomenPar());
                        } catch (Exception e) {
                            Logger4.e(TAG, "Handled - updateEndRoundChart:" + e, e);
                        }

                        teeDiffScore += teeDiffScore1;
                        empty = false;
                    }
                    // The course hole count goes into every item so the chart can be laid out
                    // against the full course rather than only the played holes.
                    int totalHolesOnCourse = golfShotMapController.course.hole_count;
                    ChartItem item = new ChartItem(String.valueOf(currentHole), teeDiffScore1, empty, currentHole, totalHolesOnCourse);
                    this.chartItems.add(item);
                    // Reset so the next slot starts as empty until a non-zero score is found.
                    empty = true;
                }
                scoreDiffTotal += teeDiffScore;
            }

            // The singular form is used for exactly one scored slot. Zero scored slots give "0
            // HOLE".
            chartTitle = holesPlayed > 1 ? holesPlayed + " HOLES" : holesPlayed + " HOLE";

            return true;
        }

        /**
         * Runs on the UI thread once the background step is done. The chart is pushed to the menu
         * only if computeChart returned true and both the menu and the hole map are still alive,
         * so a menu that was closed in the meantime is simply skipped.
         */
        protected void onChartReady(Boolean result) {
            super.onPostExecute(result);
            RoundMenuFragment roundMenuFragment = menuRef.get();
            MySparseArray holesMap = holesMapRef.get();
            if (result && roundMenuFragment != null && holesMap != null) {
                roundMenuFragment.updateRoundData(chartItems, strokesTotal, scoreDiffTotal, chartTitle, holesMap);
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The cast succeeds because startEndRoundChart passes a real ScorecardAPI array that
            // is only typed as Object[]. An Object[] created any other way would fail this cast.
            return computeChart((ScorecardAPI[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onChartReady((Boolean) result);
        }

    }

    /**
     * Shared round state taken from DatabaseManager when the fragment is built. Every score, putt
     * and hole-state read in this class goes through it.
     */
    private final RoundSessionManager roundState;

    /**
     * Fixed at construction. NOT causes setupView to remove the weather and AI views and makes
     * setAiMode return at once.
     */
    private final Enums.AiMode aiMode;

    // region Views
    private RelativeLayout lockModeContainer;

    /**
     * Holds the add-shot and putts controls; updatePuttsButtonState shows or hides it with a slide
     * animation.
     */
    private LinearLayout addContainer;
    private WeatherButton weatherButton;
    private WeatherView weatherView;

    private FrameLayout roundMenuContainer;

    private RelativeLayout leaderboardContainer;
    private TaggingLeaderboardView leaderboardView;

    private FrameLayout inviteContainer;
    private InvitedFragment inviteFragment;
    /**
     * Child 0 is the normal view and child 1 the lock view; setScreenState also uses child 2 when
     * the screen is on.
     */
    private ViewFlipper viewFlipper;
    private TextView parInfoText;
    private TextView yardInfoText;
    private TextView holeDataText;
    private TextView lockHoleDataText;
    private TextView lockParInfoText;
    private TextView lockYardInfoText;
    private GlowPadView glowPadView;

    private TextView scoreText;
    private TextView aiScoreText;
    private TextView aiExpectedScoreText;
    private TextView lockScoreText;
    private TextView lockPuttsText;

    private TextView editModeText;

    private View lockButton;
    private View bottomLockView;

    private View menuButton;
    private View bottomMenuView;

    private View leaderboardButton;
    private View bottomGameView;

    private AddShotView addShotView;
    private ImageView nextImage;

    private ImageView leaderboardImage;
    private AIClubView aiClubView;
    private PlaysLikeView playsLikeView;
    private ProgressBar syncProgress;
    // endregion

    private RoundMenuFragment roundMenuFragment;
    private TaggingOverlayController overlayController;
    /**
     * Set by setupContentView from the NFC screen-on check. It selects the layout and decides
     * whether the lock-screen hole texts and previous/next buttons exist.
     */
    private boolean useNewApi = false;

    /**
     * Set only when both plays-like values are non-zero, and cleared by consumeDistanceFlag, so
     * each new pair of distances is reported once.
     */
    private boolean hasPlaysLikeDistances = false;
    /**
     * The ViewMode to return to after a full-screen panel closes. Its ordinal is also used as a
     * ViewAnimator child index.
     */
    private ViewMode displayState = ViewMode.CLASSIC;
    private GameGolfMapView golfMapView;
    private SnapshotView snapshotView;
    /**
     * Kept so releaseMap can cancel a chart computation that is still pending.
     */
    private EndRoundChartTask endRoundTask;
    // endregion

    // region Constructor
    public TaggingGameFragment(TaggingActivity activity, Enums.AiMode mode) {
        super(activity);
        // The manager is fetched once, so this fragment keeps the same instance for its whole
        // life.
        roundState = DatabaseManager.getRoundSessionManager();
        aiMode = mode;
    }
    // endregion

    // region Create View
    @SuppressWarnings("ConstantConditions")
    private void removeInviteFragment(TaggingActivity activity, boolean ignored) {
        // The bottom bar was hidden when the invite was shown, so it is restored before the
        // fragment is removed.
        if (getBottomView() != null) getBottomView().setVisibility(View.VISIBLE);
        if (inviteFragment != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(inviteFragment);
            transaction.commit();
            // Clearing the field tells handleBack and the invite handler that no invite is open
            // any more.
            inviteFragment = null;
        }
    }

    public AiHoleHolder getAiHoleHolder() {
        // Each call builds a new holder around the current AI club view, which is null when the AI
        // mode is NOT.
        return new AiHoleHolder(aiClubView);
    }

    public void onMapCreate(Bundle savedInstanceState) {
        if (golfMapView != null) {
            // Forwards the saved state to the map view. Before setupView, or after releaseMap,
            // there is no map and the call does nothing.
            golfMapView.create(savedInstanceState);
        }
    }

    public void onMapStart() {
        if (golfMapView != null) {
            golfMapView.lowMemory();
        }
    }

    public void onSnapshotStart() {
        if (snapshotView != null) snapshotView.resumeMap();
    }

    @Override
    public RoundSessionManager getRoundState() {
        return roundState;
    }

    public void onSnapshotStop() {
        if (snapshotView != null) snapshotView.pauseMap();
    }

    public void onMapRestore(Bundle outState) {
        if (golfMapView != null) golfMapView.saveState(outState);
    }

    public void restoreRoundMenu(Bundle savedInstanceState) {
        // Builds a fresh menu fragment from the saved state. This must happen before showRoundMenu
        // or startEndRoundChart, both of which use this reference.
        roundMenuFragment = RoundMenuFragment.newInstance(savedInstanceState);
    }

    public void onRadioButtonClicked(View radioButton) {
        if (roundMenuFragment != null) {
            roundMenuFragment.onRadioButtonClicked(radioButton);
        }
    }

    public void setLeaderboardActivated(boolean isActive) {
        if (leaderboardImage != null) {
            leaderboardImage.setActivated(isActive);
        }
    }

    /**
     * Cancels the chart task first so that its result never reaches a menu after the map is gone.
     * The map and the weather button reference are then dropped, and each step's exceptions are
     * logged rather than rethrown.
     */
    public void releaseMap() {
        if (endRoundTask != null) {
            endRoundTask.cancel(true);
            endRoundTask = null;
        }
        try {
            if (golfMapView != null) {
                golfMapView.destroy();
                golfMapView = null;
            }
        } catch (Exception e) {
            Logger4.e(TAG, "Handled - onDestroy: " + e, e);
        }
        try {
            if (weatherButton != null) {
                weatherButton = null;
            }
        } catch (Exception e) {
            Logger4.e(TAG, "Handled - onDestroy: " + e, e);
        }
    }

    public void pauseMap() {
        if (golfMapView != null) {
            golfMapView.pause();
        }
        if (snapshotView != null) {
            snapshotView.pauseMap();
        }
    }

    public void resumeMap() {
        if (golfMapView != null) {
            golfMapView.resume();
        }
        if (snapshotView != null) {
            snapshotView.resumeMap();
        }
    }

    public void setupSnapshot() {
        // The snapshot view is always created, but it is only attached and given course data when
        // the container exists in the current layout and a map controller is available.
        snapshotView = new SnapshotView(getActivity());
        RelativeLayout container = (RelativeLayout) getActivity().findViewById(R.id.fragment_snapshot_container);
        if (container != null) {
            container.addView(snapshotView);
            GolfShotMapController controller = getShotMapController();
            if (controller != null) {
                snapshotView.setData(controller.course);
            }
        }
    }
    //endregion

    @Override
    public void setupClickListeners() {
        // The base listeners are wired first; this method only adds the controls that exist in
        // this screen's layouts.
        super.setupClickListeners();
        TaggingActivity activity = (TaggingActivity) getActivity();
        if (lockButton != null) {
            // The top lock button and the bottom lock area both call the same activity lock
            // action.
            lockButton.setOnClickListener(v -> TaggingGameFragment.onLockClick(activity, v));
        }
        if (bottomLockView != null) {
            bottomLockView.setOnClickListener(v -> TaggingGameFragment.onBottomLockClick(activity, v));
        }
        // The leaderboard button and the bottom game area both open the leaderboard.
        if (leaderboardButton != null) {
            leaderboardButton.setOnClickListener(this::onLeaderboardClick);
        }
        if (bottomGameView != null) {
            bottomGameView.setOnClickListener(this::onGameClick);
        }

        if (addShotView != null) {
            // When a tagging device is connected, shots come from it, so the manual add-shot
            // control is hidden instead of being wired.
            if (!activity.hasDevice) {
                addShotView.setOnClickListener(activity);
            } else {
                addShotView.setVisibility(View.GONE);
            }
        }

        // Weather taps are handled only in full AI mode; in other modes the button stays without a
        // listener.
        if (weatherButton != null && aiMode == Enums.AiMode.AI) {
            weatherButton.setWeatherClickListener(new WeatherClickHandler());
        }
        if (menuButton != null) {
            menuButton.setOnClickListener(activity);
        }
        if (bottomMenuView != null) {
            bottomMenuView.setOnClickListener(activity);
        }
        setClickListener(activity, R.id.btn_tagging_edit_done);
        setClickListener(activity, R.id.tagging_edit_tee_shot);
        setClickListener(activity, R.id.tagging_edit_putt_shot);
        // These buttons exist only in the newer layout chosen by setupContentView.
        if (useNewApi) {
            setClickListener(activity, R.id.btnLockPrevious);
            setClickListener(activity, R.id.btnLockNext);
        }
    }

    /**
     * Looks up the view in the activity. Views absent from the current layout are skipped without
     * error.
     */
    private static void setClickListener(TaggingActivity activity, @SuppressWarnings("SameParameterValue") int resId) {
        View view = activity.findViewById(resId);
        if (view != null) {
            view.setOnClickListener(activity);
        }
    }

    private static void onLockClick(TaggingActivity activity, final View view) {
        activity.lockGame();
    }

    private static void onBottomLockClick(TaggingActivity activity, final View view) {
        activity.lockGame();
    }

    private void onLeaderboardClick(final View view) {
        showLeaderboard();
    }

    private void onGameClick(final View view) {
        showLeaderboard();
    }

    private void onLeaderboardChecked() {
        // Called when the leaderboard view reports that it has been checked, so the leaderboard
        // icon stops showing as active.
        setLeaderboardActivated(false);
    }

    private void showBottomView() {
        if (getBottomView() != null) {
            getBottomView().setVisibility(View.VISIBLE);
        }
    }

    private class WeatherClickHandler implements WeatherButton.OnWeatherClickListener {

        @Override
        public void onWeatherClick(int index) {
            // Hides the bottom bar, saves the current animator child into displayState, and
            // switches to the CLOSE child before the weather panel opens on the tapped index.
            // onResumeView later reverses this.
            TaggingActivity activity = (TaggingActivity) getActivity();
            if (getBottomView() != null) {
                getBottomView().setVisibility(View.GONE);
            }
            ViewAnimator viewAnimator = getViewAnimator();
            if (viewAnimator != null) {
                viewAnimator.setInAnimation(activity, R.anim.slide_in_up);
                viewAnimator.setOutAnimation(activity, R.anim.slide_out_up);
                // The displayed child index is mapped back to a ViewMode by ordinal, so the enum
                // order must match the order of the animator's children.
                displayState = ViewMode.values()[viewAnimator.getDisplayedChild()];
                viewAnimator.setDisplayedChild(ViewMode.CLOSE.ordinal());
            }
            if (weatherView != null) weatherView.show(index);
        }
    }

    // region invite Callback
    public static void onInviteClosed(TaggingActivity activity, boolean ignored) {
        // Closing the invite is routed through the same activity handler as the leaderboard close
        // button.
        activity.handleButtonClick(R.id.txt_leaderboard_close, null);
    }

    private class InviteResultHandler implements InvitedFragment.InviteCallback {
        /**
         * Commit can throw IllegalStateException, for example once the activity has saved its
         * state. That case is logged and the field stays set.
         */
        private void removeInviteView() {
            if (inviteFragment != null) {
                try {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.remove(inviteFragment);
                    transaction.commit();
                    inviteFragment = null;
                } catch (IllegalStateException e) {
                    Logger4.e(TAG, "Handled - removeInviteFragment:" + e, e);
                }
            }
        }

        @Override
        public void onAccept(Challenge challenge, NearByGolfCourse course) {
            Logger4.d(TAG, "AcceptInvite.onAccepted");
            // The challenge and its game type are written to the round master and saved at once,
            // so later syncs and the leaderboard see the joined challenge.
            RoundMaster roundMaster = roundState.getRoundMaster();
            if (roundMaster != null) {
                roundMaster.setChallengeId(challenge.id);
                roundMaster.setGameType(GameType.fromName(challenge.attribute_value.game_type));
                roundState.saveRoundMaster(roundMaster);
            }

            // The leaderboard view exists only when its preference is on.
            if (leaderboardView != null) {
                leaderboardView.setChallengeId(challenge.id, roundState);
            }

            // Removal runs on the UI thread because the callback may come from another thread.
            dismissInvite();
        }

        @Override
        public void onFailure(String message) {
            Logger4.w(TAG, "AcceptInvite.onFailed:" + message);
            // The invite is removed first, then the error dialog is posted, so the dialog is not
            // shown behind the invite view.
            dismissInvite();
            getActivity().runOnUiThread(() -> showError(message));
        }

        private void showError(String errorText) {
            DialogHelper.showSimpleError(getActivity(), "Error!!!", errorText);
        }

        private void dismissInvite() {
            getActivity().runOnUiThread(this::removeInviteView);
        }
    }

    /**
     * Requires setupView to have run, since inviteContainer is used without a null check. The
     * fragment is created from the intent's extras and added to the invite container before the
     * callbacks are set.
     */
    public void showInviteFragment(Intent intent) {
        TaggingActivity activity = (TaggingActivity) getActivity();
        inviteFragment = InvitedFragment.newInstance(intent.getExtras());
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_tagging_invited, inviteFragment, "invited");
        try {
            // A commit after state saving throws IllegalStateException; it is logged and the rest
            // of the method still runs.
            transaction.commit();
        } catch (IllegalStateException e) {
            Logger4.e(TAG, "Handled - showInviteFragment:" + e, e);
        }

        if (getBottomView() != null) {
            getBottomView().setVisibility(View.GONE);
        }
        ViewAnimator viewAnimator = getViewAnimator();
        if (viewAnimator != null) {
            viewAnimator.setInAnimation(activity, R.anim.slide_in_up);
            viewAnimator.setOutAnimation(activity, R.anim.slide_out_up);
            // Saves the mode shown before the invite so onResumeView can return to it.
            displayState = ViewMode.values()[viewAnimator.getDisplayedChild()];
            viewAnimator.setDisplayedChild(ViewMode.CLOSE.ordinal());
        }
        inviteContainer.setVisibility(View.VISIBLE);
        inviteFragment.setCallback(new InviteResultHandler());
        inviteFragment.setListener(hasBeenClosed -> TaggingGameFragment.onInviteClosed(activity, hasBeenClosed));
        // onResume is called directly to start the invite view's work, rather than waiting for the
        // fragment manager to do it.
        inviteFragment.onResume();
    }
   // endregion

    // region Start/Resume/Stop/Destroy Methods
    public void setupContentView() {
        // Must run before setupView: it loads the layout whose views setupView looks up, and it
        // sets useNewApi. Any failure is reported and shown as a short toast instead of being
        // thrown.
        TaggingActivity activity = (TaggingActivity) getActivity();
        try {
            useNewApi = ShotEditUtils.canKeepScreenOnForNfc(activity);
            int resId = useNewApi ? R.layout.activity_tagging_main_new_api : R.layout.activity_tagging_main_old_api;
            activity.setContentView(resId);
            RelativeLayout nonButtonView = (RelativeLayout) activity.findViewById(R.id.root_view);
            if (nonButtonView != null) {
                ViewGroup.LayoutParams viewLayoutParams = nonButtonView.getLayoutParams();
                // The root view's params may be of either parent type, so each is handled
                // separately. In both cases the top margin is set to the status bar height so
                // content starts below the status bar.
                if (viewLayoutParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) viewLayoutParams;
                    param.setMargins(0, activity.getStatusBarHeight(), 0, 0);
                    nonButtonView.setLayoutParams(param);
                } else if (viewLayoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewLayoutParams;
                    param.setMargins(0, activity.getStatusBarHeight(), 0, 0);
                    nonButtonView.setLayoutParams(param);
                }
            }
        } catch (Exception e) {
            ErrorHandler.getInstance().report(e);
            Logger4.e(TAG, "Handled - OnCreateAsync.onPostExecute setContentView:" + e, e);
            Toaster.showErrorText("Issue creating activity!!!", Toast.LENGTH_SHORT);
        }
    }

    public void toggleRangeFinderUI(boolean rangefinderOn) {
        // Turning the rangefinder on makes every overlay control INVISIBLE (keeping its space) so
        // only the rangefinder is seen. Turning it off shows them again.
        BluetoothBaseActivity activity = (TaggingActivity) getActivity();
        Analytics.GLOBAL_TRACKER.trackEvent("GAME GOLF", "CLICK", "RANGE FINDER");
        int vis = rangefinderOn ? View.INVISIBLE : View.VISIBLE;
        if (getTopView() != null) {
            getTopView().setVisibility(vis);
        }
        if (getSecondaryView() != null) {
            getSecondaryView().setVisibility(vis);
        }
        Logger4.d(TAG, "toggleRangeFinderUI update putts button state");
        updatePuttsButtonState(vis);
        // With a device connected the add-shot view was already hidden in setupClickListeners, so
        // it is left alone here.
        if (!activity.hasDevice) {
            addShotView.setVisibility(vis);
        }
        if (getBottomView() != null) {
            getBottomView().setVisibility(vis);
        }
        if (lockButton != null) {
            lockButton.setVisibility(vis);
        }
        if (bottomLockView != null) {
            bottomLockView.setVisibility(vis);
        }
        if (menuButton != null) {
            menuButton.setVisibility(vis);
        }
        if (bottomMenuView != null) {
            bottomMenuView.setVisibility(vis);
        }
        if (leaderboardButton != null) {
            leaderboardButton.setVisibility(vis);
        }
        if (bottomGameView != null) {
            bottomGameView.setVisibility(vis);
        }
        if (weatherButton != null) {
            ViewAnimator viewAnimator = getViewAnimator();
            if (rangefinderOn) {
                weatherButton.setVisibility(View.GONE);
            } else {
                // The weather button comes back only while the AI child is shown, matching the
                // condition used when it is first shown in AI mode.
                if (viewAnimator != null && viewAnimator.getDisplayedChild() == ViewMode.AI.ordinal()) {
                    weatherButton.setVisibility(View.VISIBLE);
                } else {
                    weatherButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public String[] getHoleTexts() {
        // Returns, in order, par, yards, putts and score as shown on screen, with the "PAR" prefix
        // removed, so "PAR 4" becomes "4". setupView must have run first.
        return new String[]{parInfoText.getText().toString().replace("PAR", "").trim(), yardInfoText.getText().toString().trim(), lockPuttsText.getText().toString().trim(), scoreText.getText().toString().trim()};
    }

    public DialogHelper.ShotInfo buildShareInfo(ClubUsageDataAndPerformance clubSelections) {
        DialogHelper.ShotInfo shotInfo = new DialogHelper.ShotInfo();
        shotInfo.holeData = holeDataText.getText().toString();
        shotInfo.parInfo = parInfoText.getText().toString();
        shotInfo.yardInfo = yardInfoText.getText().toString();
        // Fills a share payload from the current on-screen texts plus the selected club's type and
        // model names.
        shotInfo.clubType = "Tagged " + clubSelections.getEquipment_subtype_display_name();
        shotInfo.clubName = clubSelections.getModelRangeName();
        shotInfo.score = lockScoreText.getText().toString();
        shotInfo.putts = lockPuttsText.getText().toString();
        return shotInfo;
    }

    public void setAiExpectedScore(double expectedScore) {
        if (aiExpectedScoreText != null) {
            // Always one decimal place with a US locale, so 3.96 is shown as "4.0" whatever the
            // device language.
            aiExpectedScoreText.setText(String.format(Locale.US, "%.1f", expectedScore));
        }
    }

    public void setLockMode(boolean isLockMode) {
        // Entering lock mode clears the map overlays first, so the lock view does not carry stale
        // shot markings.
        if (isLockMode && getShotMapController() != null) {
            getShotMapController().resetMapOverlays();
        }
        if (viewFlipper != null) {
            // Child 1 is the lock view and child 0 the normal view.
            viewFlipper.setDisplayedChild(isLockMode ? 1 : 0);
        }
    }

    public void setScreenState(TaggingActivity.GameMode gameMode, boolean screenOn) {
        if (gameMode == TaggingActivity.GameMode.LOCKED) {
            // Only LOCKED changes the window background; the other modes leave it unchanged.
            getActivity().getWindow().setBackgroundDrawableResource(R.color.cgBlack);
        }
        if (lockModeContainer != null) {
            lockModeContainer.setVisibility(screenOn ? View.GONE : View.VISIBLE);
        }

        if (viewFlipper != null) {
            // Screen on shows child 2 and hides the lock container; screen off shows child 1 and
            // the lock container.
            viewFlipper.setDisplayedChild(screenOn ? 2 : 1);
        }
    }

    public void showRoundMenu() {
        // Adds the current roundMenuFragment, so restoreRoundMenu must have created one. The
        // container then slides in from the top.
        FragmentActivity activity = (TaggingActivity) getActivity();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_roundmenu_container, roundMenuFragment).commit();
        roundMenuContainer.setVisibility(View.VISIBLE);
        Animation animation2 = AnimationUtils.loadAnimation(activity, R.anim.activity_slide_in_down);
        roundMenuContainer.startAnimation(animation2);
    }
    // endregion

    // region Lifecycle methods
    public void onResumeView() {
        // Closes any open leaderboard, invite or weather panel, then returns the animator to the
        // mode saved in displayState. Downward animations are used, the reverse of the upward
        // slide used when those panels opened.
        handleBack();
        hideWeatherView();
        ViewAnimator viewAnimator = getViewAnimator();
        if (viewAnimator != null) {
            viewAnimator.setInAnimation(getActivity(), R.anim.slide_in_down);
            viewAnimator.setOutAnimation(getActivity(), R.anim.slide_out_down);
            viewAnimator.setDisplayedChild(displayState.ordinal());
        }
    }

    private void hideWeatherView() {
        // The bottom bar is restored only when a weather panel was actually showing.
        if (weatherView != null && weatherView.isShowing()) {
            weatherView.hide();
            if (getBottomView() != null) {
                getBottomView().setVisibility(View.VISIBLE);
            }
        }
    }

    private void handleBack() {
        TaggingActivity activity = (TaggingActivity) getActivity();
        if (leaderboardView != null && leaderboardView.isShowing()) {
            // The bottom bar is shown again only after the leaderboard reports that it has hidden,
            // through this listener.
            leaderboardView.setLeaderboardListener(this::showBottomView);
            leaderboardView.hideLeaderboard();
        } else if (inviteFragment != null && inviteFragment.isVisible()) {
            // The invite is removed from the close listener, which also restores the bottom bar.
            inviteFragment.setListener(hasPlayed -> removeInviteFragment(activity, hasPlayed));
            inviteFragment.onPause();
        } else {
            if (getBottomView() != null) {
                getBottomView().setVisibility(View.VISIBLE);
            }
        }
    }

    private void showLeaderboard() {
        // Hides the bottom bar, saves the current mode and switches the animator to CLOSE before
        // showing the leaderboard.
        TaggingActivity activity = (TaggingActivity) getActivity();
        if (getBottomView() != null) {
            getBottomView().setVisibility(View.GONE);
        }
        ViewAnimator viewAnimator = getViewAnimator();
        if (viewAnimator != null) {
            viewAnimator.setInAnimation(activity, R.anim.slide_in_up);
            viewAnimator.setOutAnimation(activity, R.anim.slide_out_up);
            displayState = ViewMode.values()[viewAnimator.getDisplayedChild()];
            viewAnimator.setDisplayedChild(ViewMode.CLOSE.ordinal());
        }
        leaderboardContainer.setVisibility(View.VISIBLE);
        if (leaderboardView != null) {
            leaderboardView.show();
        } else {
            Logger4.w(TAG, "leaderboard is NULL");
        }
        // When a data stream is present, the round's scorecard is saved in the background each
        // time the leaderboard opens.
        if (activity.dataStream != null) {
            (new ScorecardSaver(activity.dataStream.getRound(), activity.getNfcHelper())).execute();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        TaggingActivity activity = (TaggingActivity) getActivity();
        // In edit mode the weather button and add/putts controls become INVISIBLE so they do not
        // cover the edit controls.
        boolean editMode = (getShotMapController() != null && getShotMapController().isEditMode());
        int visibility = editMode ? View.INVISIBLE : View.VISIBLE;
        if (weatherButton != null) {
            weatherButton.setVisibility(visibility);
        }
        Logger4.d(TAG, "callEditMode update putts button state");
        updatePuttsButtonState(visibility);

        // Pending changes are handled once, and only outside edit mode; the flag is cleared before
        // acting so a second refresh does not repeat the work.
        if (!editMode && roundState.hasPendingChanges) {
            roundState.initialized = true;
            roundState.hasPendingChanges = false;
            // With a device and a saved round id (greater than 0), the play service is started for
            // that round. Otherwise a sync is queued only if the hole has putts and the round
            // belongs to a challenge (id not 0).
            if (activity.hasDevice && activity.dataStream.getRound() != null && activity.dataStream.getRound().id > 0) {
                activity.tryStartPlayGolfService(activity.dataStream.getRound().id, 1L);
            } else if (roundState.getHoleIndexPutts() > 0) {
                RoundMaster roundMaster = roundState.getRoundMaster();
                if (roundMaster != null && roundMaster.getChallengeId() != 0) {
                    activity.queueSyncWork();
                }
            }

            activity.stopWatchUpdates();
        }

        if (getShotMapController() != null)
            getShotMapController().scheduleLocationMapUpdate(false, activity.hasDevice, true);

    }

    public void clickMenuButton() {
        ViewAnimator viewAnimator = getViewAnimator();
        // Chooses the top menu button while the CLASSIC child is shown and the bottom menu area in
        // every other mode. The chosen view is tagged with true under tag_view and then clicked,
        // so the activity's shared click handler receives it.
        if (viewAnimator != null
                && viewAnimator.getDisplayedChild() == ViewMode.CLASSIC.ordinal()) {
            this.menuButton.setTag(R.id.tag_view, true);
            this.menuButton.performClick();
        } else {
            this.bottomMenuView.setTag(R.id.tag_view, true);
            this.bottomMenuView.performClick();
        }
    }

    public void hideRoundMenu() {
        TaggingActivity activity = (TaggingActivity) getActivity();
        // The open flag is cleared at once, but the container is hidden only when the slide-out
        // animation ends, so the animation stays visible.
        activity.isMenuOpen = false;
        Logger4.d(TAG, "hideRoundMenu");

        if (roundMenuFragment != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(roundMenuFragment).commit();
        }
        // The reference is dropped even if no fragment was present, so restoreRoundMenu must run
        // again before the next showRoundMenu.
        roundMenuFragment = null;
        Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.activity_slide_out_up);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // DO NOTHING
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                roundMenuContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        roundMenuContainer.startAnimation(animation1);
    }

    public void refreshRoundMenu() {
        // While a sync is running, the screen is refreshed first so the menu's data is current
        // before it goes back.
        if (roundState.isSyncInProgress()) {
            refresh();
        }
        if (roundMenuFragment != null) {
            roundMenuFragment.goBack();
        }
    }
//endregion

    public boolean consumeDistanceFlag() {
        // Read-and-clear: this returns true at most once for each pair of non-zero distances set
        // by setPlaysLikeDistances.
        boolean result = hasPlaysLikeDistances;
        hasPlaysLikeDistances = false;
        return result;
    }

    public void setPlaysLikeDistances(int playsLike, int distance) {
        // In NOT mode setupView removed this view and set it to null, so the call does nothing.
        if (playsLikeView == null) {
            return;
        }

        playsLikeView.setDistances(playsLike, distance);
        // Both values must be non-zero. For example, (152, 140) sets the flag, while (0, 140) only
        // updates the display.
        if (playsLike != 0 && distance != 0) {
            hasPlaysLikeDistances = true;
        }

    }

    public void updateHoleInfo(final TaggingActivity.GameMode gameMode, MySparseArray scorecardItems, ShotTagListener shotListener) {
        final TaggingActivity activity = (TaggingActivity) getActivity();
        GolfShotMapController controller = getShotMapController();
        if (controller != null) {
            // The map controller refreshes its own hole data before the texts are filled in.
            controller.updateHoleInfo(true);
        }
        int teeDistance = 0;
        try {
            // Any failure here, such as no scorecard item for the current hole, is logged and
            // leaves teeDistance at 0, which leads to the estimate below.
            ScorecardItem scorecardItem = (ScorecardItem) scorecardItems.get((roundState.getCurrentHoleNumber()));
            teeDistance = scorecardItem.getTeeDistance(roundState.getGolfGender());

        } catch (Exception e) {
            Logger4.e(TAG, "Handled - updateHoleInfo:" + e, e);
        }
        if (teeDistance <= 0) {
            // No yardage on the scorecard, so it is estimated
            Logger4.d(TAG, "updateHoleInfo - teeYard is 0. Estimating...");
            // The estimate is cut to an int rather than rounded, so 412.8 becomes 412. With no
            // controller the yardage is 0.
            teeDistance = Double.valueOf(controller != null ? controller.getEstimatedYardHoleDistance() : 0.0).intValue();
        }

        holeDataText.setText(String.valueOf((roundState.getCurrentHoleNumber())));
        editModeText.setText(String.format(Locale.US, "Editing Hole %d", roundState.getCurrentHoleNumber()));
        String parInfoString = activity.getString(R.string.par);
        // Without a scorecard item only the localized par label is shown; otherwise the item's par
        // is appended after a space.
        if (scorecardItems != null) {
            ScorecardItem scorecardItem = (ScorecardItem) scorecardItems.get(roundState.getCurrentHoleNumber());
            if (scorecardItem != null) {
                parInfoString = parInfoString + " " + scorecardItem.par;
            }
        }

        int numPlayedHoles = roundState.getNumberOfHolesPlayed();
        int holeCount = controller != null ? controller.course.hole_count : 0;
        @DrawableRes int resId;
        String holeString = "updateHoleInfo - Selected holeindex:" + roundState.getSelectedHoleIndex() + "Selected holeNo:" + roundState.getCurrentHoleNumber() + ", hole count:" + holeCount + ", holesPlayed:" + numPlayedHoles;
        Logger4.d(TAG, holeString);
        // The end-round icon appears only on the last hole once every hole has been played; for
        // example, on an 18-hole course that means hole 18 with 18 played. In every other case,
        // including a missing controller (hole count 0) unless both values are 0, the next arrow
        // is shown.
        if (roundState.getCurrentHoleNumber() == holeCount && numPlayedHoles == holeCount) {
            resId = R.drawable.titlebar_endround;
        } else {
            resId = R.drawable.playgolfarrownext;
        }
        if (nextImage != null) {
            nextImage.setImageResource(resId);
            // The drawable id is also stored as the view's tag, so the icon currently shown can be
            // read back from the view.
            nextImage.setTag(resId);
        }
        parInfoText.setText(parInfoString);

        yardInfoText.setText(String.valueOf(teeDistance));

        shotListener.setHoleInfo("" + roundState.getCurrentHoleNumber(), parInfoString, " " + teeDistance);
        // The lock-screen copies of the hole texts exist only in the newer layout.
        if (useNewApi) {
            lockHoleDataText.setText(String.valueOf((roundState.getCurrentHoleNumber())));
            lockParInfoText.setText(parInfoString);
            lockYardInfoText.setText(String.format(Locale.US, " %d", teeDistance));
        }

        if (controller != null) {
            // Only BLACK_OUT mode passes true as the first flag of the map update.
            controller.scheduleLocationMapUpdate(gameMode == TaggingActivity.GameMode.BLACK_OUT, activity.hasDevice, false);
        }

        updateScoreText();
        updatePuttsButtonState(View.VISIBLE);
        activity.stopWatchUpdates();

    }

    public void updatePuttsButtonState(int visibility) {
        Logger4.d(TAG, "updatePuttsButtonState");
        TaggingActivity activity = (TaggingActivity) getActivity();

        // The add-shot control switches to its putt form once the current hole has at least one
        // putt.
        addShotView.setAddShotType(roundState.getHoleIndexPutts() > 0
                ? AddShotView.ShotType.PUTT : AddShotView.ShotType.NORMAL);
        RoundMaster.HoleState state = roundState.getHoleState();
        // A FINISH state on a hole that is not finished hides the controls. A FINISH state on a
        // finished hole is moved back to PLAYING so play can go on.
        if (state == RoundMaster.HoleState.FINISH && !roundState.isCurrentHoleFinished()) {
            visibility = View.INVISIBLE;
        } else if (state == RoundMaster.HoleState.FINISH) {
            roundState.setHoleState(RoundMaster.HoleState.PLAYING);
            Logger4.i(TAG, "setting the playing hole state from Finish to Playing");
        }
        // True when the hole has no score, the controls are hidden, or a single stroke is recorded
        // while tagging. In any of these cases the putts target is left off the glow pad.
        boolean holeHasNoScoreOrPutts = (roundState.getHoleIndexScore() <= 0)
                || visibility == View.INVISIBLE
                || ((roundState.getHoleIndexScore() == 1) && activity.isTagging);

        // Various combinations of whether the Add Shot and Putts icons are available
        int[] glowpads = new int[]{
                R.array.lockscreen_widget_targets_no_putts,
                R.array.lockscreen_widget_targets_all,
                R.array.lockscreen_widget_targets_no_add_shot_no_putts,
                R.array.lockscreen_widget_targets_no_add_shot};

        GolfShotMapController controller = getShotMapController();
        // With a device connected, or before a map controller exists, the glow pad offers neither
        // add-shot nor putts, and the add container is left unchanged.
        if (activity.hasDevice || controller == null) {
            glowPadView.setTargetResources(glowpads[2]);
            return;
        }

        // Animates only on a real visibility change, and never slides the container in while the
        // map is in edit mode.
        if (addContainer.getVisibility() != visibility
                && (visibility != View.VISIBLE || !controller.isEditMode())) {
            Logger4.d(TAG, "updatePuttsButtonState do animation on add button");
            // only animate on change

            addContainer.setVisibility(visibility);
            Animation animation = AnimationUtils.loadAnimation(activity
                    , (visibility == View.VISIBLE) ? R.anim.slide_in_up : R.anim.slide_out_down);
            addContainer.startAnimation(animation);

        }

        // Outside edit mode the visibility is set again, which covers the case where no animation
        // ran.
        if (!controller.isEditMode()) {
            addContainer.setVisibility(visibility);
        }

        if (state == RoundMaster.HoleState.FINISH && !roundState.isCurrentHoleFinished()) {
            glowPadView.setTargetResources(glowpads[2]);
        } else {
            // Index 1 offers all targets and index 0 leaves out putts. For example, score 3 with 1
            // putt while visible gives all targets, while score 1 during tagging gives the set
            // without putts.
            int putts = glowpads[(!holeHasNoScoreOrPutts && roundState.getHoleIndexPutts() >= 1) ? 1 : 0];
            glowPadView.setTargetResources(putts);
            if (roundState.getHoleState() == RoundMaster.HoleState.FINISH) {
                roundState.setHoleState(RoundMaster.HoleState.PLAYING);
                Logger4.i(TAG, "Updated the current hole playing state from Finish to playing");
            }

        }

    }

    public void updateScoreText() {
        // A zero score may mean the counts were never computed for this hole, so they are
        // recomputed for the selected hole index before display.
        if (roundState.getHoleIndexScore() == 0) {
            roundState.updateHoleCounts(roundState.getSelectedHoleIndex());
        }

        String scoreStr = "" + roundState.getHoleIndexScore();
        long puttStr = roundState.getHoleIndexPutts();
        if (scoreText != null) {
            scoreText.setText(scoreStr);
        }

        if (aiScoreText != null) {
            aiScoreText.setText(scoreStr);
        }

        if (lockScoreText != null) {
            lockScoreText.setText(String.format(Locale.US,"Score %s", scoreStr));
        }

        if (lockPuttsText != null) {
            // A count of 1 uses the singular word and any other count, including 0, uses the
            // plural.
            lockPuttsText.setText(String.format(Locale.US,"%d %s", puttStr, puttStr == 1 ? " Putt" : " Putts"));
        }

    }

    @Override
    public void setupView() {
        // Requires setupContentView to have run, since it looks up views in that layout and reads
        // useNewApi. Everything is inside one try block, so a failure part-way leaves the
        // remaining fields null and is only logged.
        super.setupView();
        TaggingActivity activity = (TaggingActivity) getActivity();
        try {
            viewFlipper = (ViewFlipper) activity.findViewById(R.id.view_flipper);
            if (AppUtils.hasNavigationBar(activity.getWindowManager())) {
                // Keep the view flipper above a virtual navigation bar at the bottom of the screen.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewFlipper.getLayoutParams();
                int height = AppUtils.getNavigationBarHeight(activity, Configuration.ORIENTATION_PORTRAIT);
                layoutParams.setMargins(0, 0, 0, height);
                viewFlipper.setLayoutParams(layoutParams);
            }

            scoreText = (TextView) activity.findViewById(R.id.txtscore);
            aiScoreText = (TextView) activity.findViewById(R.id.txt_tagging_ai_score);
            aiExpectedScoreText = (TextView) activity.findViewById(R.id.txt_tagging_ai_expected_score);

            lockScoreText = (TextView) activity.findViewById(R.id.txtLockScore);
            lockPuttsText = (TextView) activity.findViewById(R.id.txtLockPuts);

            parInfoText = (TextView) activity.findViewById(R.id.txtParInfo);
            yardInfoText = (TextView) activity.findViewById(R.id.txtYardInfo);
            holeDataText = (TextView) activity.findViewById(R.id.txtHoleData);
            editModeText = (TextView) activity.findViewById(R.id.txt_tagging_edit_mode);
            syncProgress = (ProgressBar) activity.findViewById(R.id.prg_tagging_sync);
            weatherButton = (WeatherButton) activity.findViewById(R.id.weather_button);
            glowPadView = (GlowPadView) activity.findViewById(R.id.glowpad_tagging_withoutputts);
            if (glowPadView != null) {
                glowPadView.setOnTriggerListener(activity);
            }
            addContainer = (LinearLayout) activity.findViewById(R.id.ll_add_container);
            addShotView = (AddShotView) activity.findViewById(R.id.add_shot);
            lockModeContainer = (RelativeLayout) activity.findViewById(R.id.llLockModeContainer);
            ViewAnimator viewAnimator = getViewAnimator();
            if (viewAnimator != null) {
                // Shows the saved mode at once, which is CLASSIC on a first start.
                viewAnimator.setDisplayedChild(displayState.ordinal());
            }
            roundMenuContainer = (FrameLayout) activity.findViewById(R.id.fragment_roundmenu_container);
            leaderboardContainer = (RelativeLayout) activity.findViewById(R.id.fl_tagging_leaderboard);
            RelativeLayout weatherContainer = (RelativeLayout) activity.findViewById(R.id.rl_tagging_weather);
            inviteContainer = (FrameLayout) activity.findViewById(R.id.fl_tagging_invited);

            lockButton = activity.findViewById(R.id.btnPlaygolfLock);
            bottomLockView = activity.findViewById(R.id.rl_tagging_bottom_lock);

            menuButton = activity.findViewById(R.id.btn_playgolf_menu);
            bottomMenuView = activity.findViewById(R.id.rl_tagging_bottom_menu);

            leaderboardButton = activity.findViewById(R.id.btn_playgolf_leaderboard);
            bottomGameView = activity.findViewById(R.id.rl_tagging_bottom_game);
            nextImage = (ImageView) activity.findViewById(R.id.img_tagging_next);
            if (useNewApi) {
                lockHoleDataText = (TextView) activity.findViewById(R.id.txtLockHoleData);
                lockParInfoText = (TextView) activity.findViewById(R.id.txtLockParInfo);
                lockYardInfoText = (TextView) activity.findViewById(R.id.txtLockYardInfo);
            }

            // Always starts on the normal, unlocked child.
            viewFlipper.setDisplayedChild(0);
            leaderboardImage = (ImageView) activity.findViewById(R.id.iv_tagging_leaderboard);
            RoundMaster roundMaster = roundState.getRoundMaster();
            long challengeId = roundMaster == null ? 0 : roundMaster.getChallengeId();
            // The leaderboard view is built only when the preference is on; its default comes from
            // resources. When it is off, the leaderboard area is hidden and leaderboardView stays
            // null, which the other methods check for.
            boolean showLeaderBoard = MelriRiaApplication.getPreferences().getBoolean("pref_playgolf_llb", activity.getResources().getBoolean(R.bool.pref_llb_default));
            if (showLeaderBoard) {
                leaderboardView = new TaggingLeaderboardView(activity);
                leaderboardView.setChallengeId(challengeId, roundState);

                leaderboardView.setOnPressCheckedListener(this::onLeaderboardChecked);
                leaderboardContainer.addView(leaderboardView);
            } else {
                // hide ui
                View clTaggingLeaderBoard = activity.findViewById(R.id.cl_tagging_leaderboard);
                if (clTaggingLeaderBoard != null) {
                    clTaggingLeaderBoard.setVisibility(View.GONE);
                }

                LinearLayout llTaggingBottom = (LinearLayout) activity.findViewById(R.id.ll_tagging_bottom);
                if (llTaggingBottom != null) {
                    // The bottom bar's weight sum is set to 3 so that the remaining items are laid
                    // out against that total.
                    llTaggingBottom.setWeightSum(3);
                }

            }

            aiClubView = (AIClubView) activity.findViewById(R.id.add_ai_shot);
            playsLikeView = (PlaysLikeView) activity.findViewById(R.id.plays_like);
            // Any AI mode keeps the weather button; only full AI mode adds the weather panel. The
            // AI club and plays-like views start hidden until setAiMode shows them.
            if (aiMode != Enums.AiMode.NOT) {
                weatherButton.setAiMode(aiMode);
                if (aiMode == Enums.AiMode.AI) {
                    weatherView = new WeatherView(activity);
                    weatherContainer.addView(weatherView);
                }
                if (aiClubView != null) {
                    aiClubView.setAIClubListener(activity);
                    aiClubView.setVisibility(View.GONE);
                    playsLikeView.setVisibility(View.GONE);
                }
            } else {
                // In NOT mode the weather, AI club and plays-like views are removed from their
                // parents and their fields are set to null, so the null checks elsewhere skip
                // them.
                ViewGroup viewGroup = (ViewGroup) weatherButton.getParent();
                viewGroup.removeView(weatherButton);
                weatherButton = null;
                viewGroup = (ViewGroup) aiClubView.getParent();
                viewGroup.removeView(aiClubView);
                viewGroup.removeView(playsLikeView);
                aiClubView = null;
                playsLikeView = null;
            }
            overlayController = new ShotOverlayController(activity);
            golfMapView = (GameGolfMapView) activity.findViewById(R.id.game_golf_map_view);
            LockMapView staticMapView = (LockMapView) activity.findViewById(R.id.lockMap);
            // The map view is created with no saved state and resumed right away. onMapCreate can
            // later pass a saved bundle.
            golfMapView.create(null);
            golfMapView.resume();

            // The newer layout uses the map view itself as the activity's container; the older one
            // uses a separate map container view.
            if (useNewApi) {
                activity.setContainer(golfMapView);
            } else {
                ViewGroup mapContainer = (ViewGroup) activity.findViewById(R.id.llMapContainer);
                activity.setContainer(mapContainer);
            }

            GolfShotMapController mapController = getShotMapController();
            if (mapController != null) {
                ImageView gradientView = (ImageView) activity.findViewById(R.id.lockscreen_gradient);
                mapController.setUpMapIfNeeded(golfMapView, staticMapView, gradientView);
            }
        } catch (Exception e) {
            Logger4.e(TAG, "Handled - setupView:" + e, e);
        }
    }

    public void startEndRoundChart(MySparseArray holesMap, ScorecardAPI scorecard) {
        // The current menu fragment is captured now; if the menu is closed before the task ends,
        // the chart result is not delivered.
        endRoundTask = new EndRoundChartTask(roundState, getShotMapController(), roundMenuFragment, holesMap);
        // The array is passed as a single Object[] argument so the task receives the ScorecardAPI
        // array itself instead of wrapping it again.
        endRoundTask.execute((Object[]) new ScorecardAPI[]{scorecard});

    }

    private void setSyncVisibility(int visibility) {
        if (syncProgress != null) {
            syncProgress.setVisibility(visibility);
        }
    }

    public void updateHoleOnUi(final int visibility) {
        TaggingActivity activity = (TaggingActivity) getActivity();
        // Posted to the UI thread so callers on background threads can change the sync spinner.
        activity.runOnUiThread(() -> setSyncVisibility(visibility));
    }

    @Override
    public TaggingOverlayController getOverlayController() {
        TaggingActivity activity = (TaggingActivity) getActivity();
        // Created lazily, so this works even before setupView has built the controller.
        if (overlayController == null) {
            overlayController = new ShotOverlayController(activity);
        }
        return overlayController;
    }

    public void setAiMode(Enums.AiMode value) {
        // A fragment built in NOT mode has no AI views, so mode changes are ignored.
        if (aiMode == Enums.AiMode.NOT) return;
        TaggingActivity activity = (TaggingActivity) getActivity();
        aiClubView.setVisibility(value == Enums.AiMode.AI ? View.VISIBLE : View.GONE);
        playsLikeView.setVisibility(value == Enums.AiMode.AI ? View.VISIBLE : View.GONE);
        ViewAnimator viewAnimator = getViewAnimator();
        int displayedChild = viewAnimator != null ? viewAnimator.getDisplayedChild() : 0;
        // The saved mode follows the new AI setting, so a panel closed later returns to the
        // matching child.
        displayState = value == Enums.AiMode.AI ? ViewMode.AI : ViewMode.CLASSIC;
        // The animator is switched only when it is not showing EDIT or CLOSE and is not already on
        // the target child. This keeps an open editor or panel from being replaced.
        boolean isNotInEditOrClose = displayedChild != ViewMode.EDIT.ordinal()
                && displayedChild != ViewMode.CLOSE.ordinal()
                && displayedChild != displayState.ordinal();
        if (isNotInEditOrClose) {
            // Turning AI on slides the new child in downward; turning it off slides it in upward.
            int enter = value == Enums.AiMode.AI ? R.anim.slide_in_down : R.anim.slide_in_up;
            if (viewAnimator != null) {
                viewAnimator.setInAnimation(activity, enter);
                viewAnimator.setOutAnimation(activity, value == Enums.AiMode.AI ? R.anim.slide_out_down : R.anim.slide_out_up);
                viewAnimator.setDisplayedChild(displayState.ordinal());
            }
        }

        if (weatherButton != null) {
            if (value != Enums.AiMode.NOT) {
                weatherButton.setVisibility(View.VISIBLE);
            } else {
                weatherButton.setVisibility(View.GONE);
            }
        }
    }

    public int[] getAiHoleIndexArray() {
        // Without an AI club view (NOT mode) three zeros are returned, keeping the array length at
        // 3.
        if (aiClubView == null) return new int[]{0, 0, 0};
        PinState tuple = aiClubView.getAiHoleIndex();
        return new int[]{tuple.getValue0(), tuple.getValue1(), tuple.getValue2()};
    }

    /**
     * Wraps the AI club view reference so callers can set the AI hole index without access to the
     * fragment's views.
     */
    public static class AiHoleHolder {

        private final AIClubView aiClubView;

        private AiHoleHolder(AIClubView aiClubView) {
            this.aiClubView = aiClubView;
        }

        public void setHoleIndex(PinState holeIndex, int savedHoleNo) {
            // A null index, or a holder built when no AI club view exists, is ignored.
            if (holeIndex != null && aiClubView != null) {
                aiClubView.setAiHoleIndex(holeIndex, savedHoleNo);
            }
        }

    }
}
