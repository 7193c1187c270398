/*
 * Runs the post-round tagging screen for one round held in a shared RoundSessionManager. initViews
 * looks up the views, starts the map, and adds a leaderboard for the round's challenge. The view
 * fields stay null until initViews runs, so bindListeners, updateHoleInfo and setCardVisibility
 * depend on it running first. updateHoleInfo and updateScore show the hole number, par, yardage
 * and score, and a ViewAnimator slides between the map and the leaderboard. onSubmitPending either
 * finishes the activity or unsigns a synced round on a single background thread before finishing.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.melriria.game.R;
import org.melriria.game.data.model.ScorecardItem;
import org.melriria.game.data.model.object.MySparseArray;
import org.melriria.game.maps.GameGolfMapView;
import org.melriria.game.ui.PostTaggingActivity;
import org.melriria.game.views.TaggingLeaderboardView;

public class PostTaggingScreen extends TaggingBaseFragment {

    /**
     * Used both for log lines and as the tag of the unsign server call.
     */
    public static final String LOG_TAG = AppUtils.getClassName(PostTaggingScreen.class);

    // dependencies
    public final RoundSessionManager state;

    // view references
    public TaggingLeaderboardView leaderboard;

    // post tagging views
    public RelativeLayout leaderboardContainer;
    public GameGolfMapView mapView;
    /**
     * Built once by createMapController and reused after that.
     */
    public TaggingOverlayController mapController;

    public View leaderboardButton;
    public View shareButton;
    public LinearLayout backButton;
    public TextView closeButton;
    public TextView addHoleButton;
    public Button addHoleDoneButton;
    public TextView holeDataText;
    public TextView editModeText;
    public TextView scoreText;
    public TextView yardInfoText;
    public TextView parInfoText;
    public ConstraintLayout shareButtonContainer;

    // background executor for server calls
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public PostTaggingScreen(PostTaggingActivity taggingActivity, RoundSessionManager state) {
        super(taggingActivity);
        this.state = state;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets a running unsign finish but refuses any new task, so onSubmitPending must
        // not submit after this.
        executor.shutdown();
    }

    public void updateHoleInfo(MySparseArray teeYardMap) {
        if (getMapController() != null) {
            getMapController().updateHoleInfo(true);
        }

        final int holeNumber = this.state.getCurrentHoleNumber();

        // get hole yardage info from local array.
        int teeYard = 0;
        try {
            // Yardage is parsed from the item's gender field; a null map, a missing hole or a
            // non-numeric value throws, is logged, and leaves teeYard at 0.
            teeYard = Integer.valueOf(((ScorecardItem) teeYardMap.get(holeNumber)).gender);
        } catch (Exception e) {
            Logger4.warn(LOG_TAG, "Handled - updateHoleInfo:" + e);
        }

        if (teeYard <= 0) {
            // estimate the distance when the scorecard has no tee yardage
            Logger4.debug(LOG_TAG, " teeYard is 0. Estimating...");
            // The map's estimate is truncated to an int, so 385.7 shows as 385; without a
            // controller the value stays 0.
            teeYard = Double.valueOf((getMapController() != null ? getMapController().getEstimatedYardHoleDistance() : 0D)).intValue();
        }

        holeDataText.setText(String.valueOf(holeNumber));
        // Locale.US keeps the hole number in ASCII digits whatever the device locale.
        editModeText.setText(String.format(Locale.US, "Editing Hole %d", holeNumber));

        // update hole details in bottom menu
        StringBuilder par = new StringBuilder(getActivity().getString(R.string.par));
        // The par number is appended only when the hole has a scorecard item; otherwise just the
        // localized word is shown.
        if (teeYardMap != null) {
            ScorecardItem scorecardItem = (ScorecardItem) teeYardMap.get(this.state.getCurrentHoleNumber());
            if (scorecardItem != null)
                par.append(" ").append(scorecardItem.par);
        }

        parInfoText.setText(par.toString());

        yardInfoText.setText(String.valueOf(teeYard));

        if (getMapController() != null) {
            getMapController().scheduleLocationMapUpdate(false, false, false);
        }
        // The score is refreshed last, after the hole number and yardage texts.
        updateScore();
    }

    /** Enters or leaves edit mode on the map and shows the hole again. */
    public void toggleEditMode() {
        if (getMapController() != null) {
            // Editing starts with no shot selected: the pin, with the hole's green in view.
            if (!getMapController().isEditMode() && getEditPanel() != null) {
                getEditPanel().selectedIndex = -1;
            }
            getMapController().toggleEditMode();
        }
        refresh();
    }

    /** Leaves edit mode without a further change: closes the edit options and shows the hole. */
    public void cancelEdit() {
        if (getMapController() != null) {
            getMapController().setEditMode(false);
        }
        if (getEditPanel() != null) {
            getEditPanel().showEditOption(0);
        }
        refresh();
    }

    /** Shows the hole's counts again; with load the hole's map is drawn again too. */
    public void updateShotCounts(int shots, long putts, boolean load) {
        updateScore();
        if (load) {
            refresh();
        }
    }

    /** Shows the hole again, with its score. */
    @Override
    public void refresh() {
        super.refresh();
        updateScore();
    }

    public void updateScore() {
        // A stored score of 0 triggers a recount for the selected hole before the score is read
        // again.
        if (this.state.getHoleIndexScore() == 0) {
            this.state.updateHoleCounts(this.state.getSelectedHoleIndex());
        }

        StringBuilder score = new StringBuilder("" + this.state.getHoleIndexScore());

        // scoreText is null until initViews runs, and then nothing is shown.
        if (scoreText != null)
            scoreText.setText(score.toString());
    }

    /**
     * Slides the flipper down to child 0 after telling the leaderboard view to hide.
     */
    private void hideLeaderboard(PostTaggingActivity activity, View view) {
        if (leaderboard != null)
            leaderboard.hideLeaderboard();

        ViewAnimator fl = this.getFlipper();

        if (fl != null) {
            fl.setInAnimation(activity, R.anim.slide_in_down);
            fl.setOutAnimation(activity, R.anim.slide_out_down);
            fl.setDisplayedChild(0);
        }
    }

    /**
     * Slides the flipper up to child 2 and makes the leaderboard container visible before showing
     * the leaderboard.
     */
    private void showLeaderboard(PostTaggingActivity activity, View view) {
        ViewAnimator fl = this.getFlipper();

        if (fl != null) {
            fl.setInAnimation(activity, R.anim.slide_in_up);
            fl.setOutAnimation(activity, R.anim.slide_out_up);
            fl.setDisplayedChild(2);
        }

        this.leaderboardContainer.setVisibility(View.VISIBLE);

        if (leaderboard != null)
            leaderboard.show();
    }

    /**
     * Leaves the round once pending changes are handled, unsigning it first when it was synced.
     */
    @Override
    public void onSubmitPending() {
        super.onSubmitPending();

        boolean isEditMode = getMapController() != null && getMapController().isEditMode();
        // Nothing is submitted while the map is in edit mode or when there are no pending changes.
        if (!isEditMode && this.state.hasPendingChanges) {
            this.state.initialized = true;
            // The flag is cleared before acting, so a repeated call, such as one from
            // refreshIfNeeded, does not finish or unsign a second time.
            this.state.hasPendingChanges = false;

            // Unsign the round if it has already been synced
            if (!this.state.isRoundSynced()) {
                PostTaggingActivity activity = (PostTaggingActivity) getActivity();
                activity.finishTagging();
            } else {
                // The server call runs on the executor, off the UI thread.
                executor.execute(new UnSignRoundTask(state.getRoundId()));
            }
        }
        if (getMapController() != null) {
            getMapController().scheduleLocationMapUpdate(false, false, true);
        }
    }

    /**
     * Unsigns one round on the fragment's executor. On success it marks the round as not started
     * and finishes the activity; on failure it logs the error and shows a message.
     */
    public class UnSignRoundTask implements Runnable {
        public final long roundId;

        public UnSignRoundTask(long roundId) {
            this.roundId = roundId;
        }

        @Override
        public void run() {
            // The activity is read once, when the task starts running.
            final PostTaggingActivity activity = (PostTaggingActivity) getActivity();

            try {
                ServerApi.unsignRound(roundId, getLogTag());
                PostTaggingScreen.getStateOf(PostTaggingScreen.this).setRoundStarted(false);

                activity.finishTagging();

            } catch (Exception e) {
                Logger4.error(PostTaggingScreen.getLogTag(), "Handled - UnSignRound:" + e, e);
                // The error message is posted to the UI thread because this runs on the executor
                // thread.
                activity.runOnUiThread(() -> showUnsignError(activity));
            }
        }


        public static void showUnsignError(PostTaggingActivity activity){
            MessageType.showMessage(activity.getMessageView(),
                    "Issue UnSigning Round!!!", MessageType.ERROR);
        }
    }

    @Override
    public TaggingOverlayController createMapController() {
        final PostTaggingActivity ta = (PostTaggingActivity) getActivity();
        // Creates the controller on the first call and returns the same instance after that.
        TaggingOverlayController controller = this.mapController;
        if (controller == null) {
            controller = new PostTaggingOverlayController(ta);
            this.mapController = controller;
        }
        return controller;
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        PostTaggingActivity ta = (PostTaggingActivity) getActivity();
        // The activity handles clicks on the share, back and add-hole buttons.
        leaderboardButton.setOnClickListener(ta);
        shareButton.setOnClickListener(ta);
        backButton.setOnClickListener(ta);

        closeButton.setOnClickListener(view -> hideLeaderboard(ta, view));

        // A view keeps only one click listener, so this replaces the activity listener set above,
        // and a tap here opens the leaderboard.
        leaderboardButton.setOnClickListener(view -> showLeaderboard(ta, view));

        this.addHoleButton.setOnClickListener(ta);
        this.addHoleDoneButton.setOnClickListener(ta);
        // The shot bar's club button and its add, penalty and delete options go to the activity.
        if (getEditPanel() != null) {
            getEditPanel().setClickListeners(ta);
        }
    }

    /**
     * Bind UI elements and perform initialization.
     */
    @Override
    public void initViews() {
        super.initViews();

        PostTaggingActivity ta = (PostTaggingActivity) getActivity();
        // The view is cast as a ViewFlipper but held as a ViewAnimator, the type the show and hide
        // methods use.
        ViewAnimator flipper = (ViewFlipper) ta.findViewById(R.id.flipper_tagging_map);
        mapView = ta.findViewById(R.id.game_golf_map_view);
        leaderboardContainer = ta.findViewById(R.id.fl_tagging_leaderboard);
        RelativeLayout container = ta.findViewById(R.id.llMapContainer);

        // Child 1 is shown first; the leaderboard methods switch to children 0 and 2.
        flipper.setDisplayedChild(1);

        //leaderboard action button
        leaderboardButton = ta.findViewById(R.id.btn_playgolf_leaderboard);
        shareButton = ta.findViewById(R.id.btn_playgolf_share);
        backButton = ta.findViewById(R.id.btnBack);

        //leaderboard layout
        closeButton = ta.findViewById(R.id.txt_tagging_bottom_close);
        addHoleButton = ta.findViewById(R.id.txt_tagging_addhole);
        addHoleDoneButton = (Button) ta.findViewById(R.id.btnTBAddHoleDone);
        shareButtonContainer = (ConstraintLayout) ta.findViewById(R.id.cl_shareButton);
        holeDataText = ta.findViewById(R.id.txtHoleData);
        editModeText = ta.findViewById(R.id.txt_tagging_edit_mode);
        scoreText = ta.findViewById(R.id.txtscore);
        yardInfoText = ta.findViewById(R.id.txtYardInfo);
        parInfoText = ta.findViewById(R.id.txtParInfo);

        // init map
        this.mapView.create(null);
        this.mapView.resume();

        // init leaderboard
        long challengeId = this.state.getRoundMaster().getChallengeId();

        // The leaderboard is built for the challenge of the round master and receives the shared
        // state.
        leaderboard = new TaggingLeaderboardView(ta);
        leaderboard.setChallengeId(challengeId, this.state);
        leaderboardContainer.addView(this.leaderboard);

        // set the tagging map view to the base
        ta.setContainer(container);

        ta.findViewById(R.id.tagging_edit_tee_shot).setOnClickListener(ta);
        ta.findViewById(R.id.tagging_edit_putt_shot).setOnClickListener(ta);

        if (getMapController() != null) {
            // The map is set up only when a controller exists.
            getMapController().setUpMapIfNeeded(this.mapView, null, null);
        }
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Gives UnSignRoundTask access to the outer screen's state.
     */
    public static RoundSessionManager getStateOf(PostTaggingScreen screen) {
        return screen.state;
    }

    public void setLayout() {
        getActivity().setContentView(R.layout.activity_tagging_post_round);
    }

    @Override
    public RoundSessionManager getState() {
        return this.state;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setCardVisibility(int visible) {
        this.shareButtonContainer.setVisibility(visible);
    }

    public void refreshIfNeeded() {
        // While a sync is in progress, the submit step runs again; the cleared pending flag keeps
        // it from repeating the finish or unsign.
        if (this.state.isSyncInProgress()){
            this.onSubmitPending();
        }
    }

    /** The map view gets the activity's lifecycle: created, its state saved, and memory freed when low. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mapView is still null if initViews has not run yet, and then this does nothing.
        onMapCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        onMapSaveInstance(outState);
    }

    @Override
    public void onLowMemory() {
        // Goes through onMapResume, which passes the low-memory notice on to the map view.
        onMapResume();
    }

    public void onMapCreate(Bundle savedInstanceState) {
        if (mapView != null) mapView.create(savedInstanceState);
    }

    public void onMapStart() {
        // Passes a destroy to the map view, if it exists.
        if (mapView != null) mapView.destroy();
    }

    public void onMapResume() {
        if (mapView != null) mapView.lowMemory();
    }

    public void onMapSaveInstance(Bundle outState) {
        if (mapView != null) mapView.saveState(outState);
    }
}
