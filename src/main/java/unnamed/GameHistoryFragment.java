/*
 * Shows the summary screen for one recorded golf round: a per-hole bar chart, score, putts,
 * fairway, green-in-regulation and scrambling figures, longest drive, best hole, challenges, notes
 * and an activity feed with comments. readArguments takes the round, user and play-golf round ids
 * from the fragment arguments, and loadAllRounds starts a cache load and a network load on a
 * shared thread pool. Each load reports through its own RoundDataCallback, which fills the screen
 * through setupFriendChart and the comment builders. The killed flag, set in onDestroy, stops late
 * callbacks from touching views. Tap handlers open post-tagging, scorecard, notes, club
 * performance or challenge screens with the stored ids.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

import androidx.core.content.res.ResourcesCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.async.FetchSyncRoundAsync;
import org.melriria.game.async.GetCacheGameSummaryAsync;
import org.melriria.game.data.model.ActivityComment;
import org.melriria.game.data.model.ActivityResponse;
import org.melriria.game.data.model.ChartItem;
import org.melriria.game.data.model.CustomRound;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.FriendsRoundData;
import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.RoundMasterCollection;
import org.melriria.game.data.model.Round_Stats;
import org.melriria.game.data.model.SettingsValue;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.data.model.object.MySparseIntArray;
import org.melriria.game.ui.ClubPerformanceActivity;
import org.melriria.game.ui.MyGamesDetailsView;
import org.melriria.game.ui.NotesActivity;
import org.melriria.game.ui.PostTaggingActivity;
import org.melriria.game.ui.RoundChallengesActivity;
import org.melriria.game.ui.ScorecardActivity;
import org.melriria.game.views.FontTextView;
import org.melriria.game.views.GameHistoryCustomBarChart;
import org.melriria.game.views.SyncRoundView;

public class GameHistoryFragment extends TrackedScreenFragment implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String LOG_TAG = AppUtils.getClassName(GameHistoryFragment.class);
    /**
     * Cached thread pool wrapped as a coroutine dispatcher; each fragment instance builds its own,
     * and loadAllRounds hands it to both the cache task and the network task.
     */
    private final CoroutineDispatcher THREAD_POOL = BackgroundTask.wrap(Executors.newCachedThreadPool());

    /**
     * Filled by readArguments; a passedRoundId of 0 means loadAllRounds starts nothing and
     * openNotes and openClubPerformance return early.
     */
    private long passedRoundId, passedPlayGolfRoundId, passedUserId;
    private TextView btnClubPerformance, btnChallenge, txtLongestDriveHeader, notesTv, puttsTV, scoreTV, fwayAccTV, girTV, bestHoleTV, scrambleTV;

    private ViewFlipper   chartFlipper,fairwayFlipper,girFlipper,scramblingFlipper;
    private ImageView fwaydivder, longestDriveIV;
    /**
     * Taken from the round stats' total_holes and passed as a string to the scorecard screen.
     */
    private long holeNumber;
    private TextView longestDriveMiniTV, golfCourseNameTV, longestDriveTV;
    private LinearLayout longestDriveLL, bestHoleLL, llSyncRound, fwayLayout;
    private ProgressBar longestDriveProgressBar;
    private LinearLayout notesLL, optionLL, llActivity;

    private GameHistoryCustomBarChart barChart;
    /**
     * Score minus par for the viewed user, reset to 0 on each setupFriendChart call; also sent to
     * the scorecard as text.
     */
    private long underOverScore;
    private FontTextView overUnderChartTV;
    private Button mapViewBtn;
    private View chaDivider;
    private GetCacheGameSummaryAsync asyncTaskCache;
    private FetchSyncRoundAsync asyncTaskNet;
    private CheckBox chkIncludeInStats, chkPostRoundPublic;
    private TextView txtNotesHeader;
    /**
     * Cached so TabSelectedReceiver can push the same sharable and mergeable state to the host
     * activity again whenever this tab is selected.
     */
    private boolean isPrivate = true;
    private boolean isMergeable = false;

    private FontTextView deleteRoundButton;

    private int tabPosition;
    private String firstName;

    /**
     * Set false in onCreate and true in onDestroy; setupFriendChart, addCommentsInView and the
     * load callbacks check it so results arriving after destruction do not touch views.
     */
    private boolean killed =  false;

    /**
     * Registered in onResume and unregistered in onPause, so tab-selection broadcasts are handled
     * only while the fragment is resumed.
     */
    private final TabSelectedReceiver receiver = new TabSelectedReceiver();

    /**
     * Read from the "type" argument; openClubPerformance maps 1 to 1 and any other value to 2,
     * openScorecard maps 1 to scorecard type 1, and a value of 4 lets the scorecard open offline.
     */
    private int type;

    /**
     * With a null bundle no arguments are set, and readArguments later returns without changing
     * any field.
     */
    public static GameHistoryFragment newInstance(Bundle argBundle) {
        GameHistoryFragment fragment = new GameHistoryFragment();
        if(argBundle != null)
            fragment.setArguments(argBundle);
        return fragment;
    }

    /**
     * The host context is cast to MyGamesDetailsView and passed as the dialog's handler, so this
     * fragment must be hosted by that activity for the delete confirmation to work.
     */
    private void showDeleteDialog(View v) {
        String title = getString(R.string.dialog_playgolf_delete_title_sentence_case);
        String message = getString(R.string.dialog_playgolf_delete_information);
        DialogHelper.showDeleteClubConfirm(getContext(), title, message, (MyGamesDetailsView) getContext());
    }

    /**
     * The ids come from the parcelable CustomRound under "custom_round"; when that entry is
     * absent, passedRoundId and passedPlayGolfRoundId keep whatever values they already had, which
     * matters on reloadWithArguments.
     */
    public final void readArguments(Bundle args) {
        if(args == null) return;

        passedUserId = args.getLong("passedUserId");
        type = args.getInt("type");
        tabPosition = args.getInt("tab_position");
        firstName = args.getString("firstName");
        final CustomRound round = args.getParcelable("custom_round");

        if(round != null) {
            passedRoundId = round.round_id;
            passedPlayGolfRoundId = round.playGolfRoundId;
        }
    }

    /**
     * Looks up every view the other methods use, so it must run before setupOverUnderFont,
     * loadAllRounds or any callback that fills the screen.
     */
    public final void bindViews(View view) {
        overUnderChartTV = view.findViewById(R.id.ghchartParDescTV);
        golfCourseNameTV = view.findViewById(R.id.ghchartGolfCourseNameTv);
        longestDriveTV = view.findViewById(R.id.longestDriveTV);
        longestDriveProgressBar = view.findViewById(R.id.longestDriveProgressBar);
        longestDriveMiniTV = view.findViewById(R.id.longestDriveMiniTV);
        longestDriveLL = view.findViewById(R.id.longestDriveLL);
        btnChallenge = view.findViewById(R.id.btnChallenges);
        btnClubPerformance = view.findViewById(R.id.btnClubPerformance);
        txtLongestDriveHeader = view.findViewById(R.id.txt_longest_drive_header);
        chaDivider = view.findViewById(R.id.view_challenge_divider);

        scoreTV = view.findViewById(R.id.statsHeadingScoreData);
        puttsTV = view.findViewById(R.id.statsHeadingPuttsData);
        fwayAccTV = view.findViewById(R.id.statsHeadingFwayAccData);
        fwaydivder = view.findViewById(R.id.divider_FairwayAcc);
        fwayLayout = view.findViewById(R.id.llFairwayAcc);
        girTV = view.findViewById(R.id.statsHeadingGirData);
        scrambleTV = view.findViewById(R.id.statsHeadingScrmblgData);
        bestHoleTV = view.findViewById(R.id.bestHoleTV);
        fairwayFlipper = view.findViewById(R.id.flipper_fairway_acc);
        girFlipper = view.findViewById(R.id.flipper_gir);
        scramblingFlipper = view.findViewById(R.id.flipper_scrambling);
        longestDriveIV = view.findViewById(R.id.longestDriveIV);
        llSyncRound = view.findViewById(R.id.ll_sync_round);
        chkIncludeInStats = view.findViewById(R.id.chk_include_in_stats);
        chkPostRoundPublic = view.findViewById(R.id.chk_round_public);
        txtNotesHeader = view.findViewById(R.id.txt_notes_header);
        notesLL = view.findViewById(R.id.notesLL);
        mapViewBtn = view.findViewById(R.id.btnMapToggleGraph);
        bestHoleLL = view.findViewById(R.id.bestHoleLL);
        notesTv = view.findViewById(R.id.notesTV);
        llActivity = view.findViewById(R.id.activityLL);
        optionLL = view.findViewById(R.id.optionsLL);
        chartFlipper=view.findViewById(R.id.flipper);

        RelativeLayout relativeLayout = view.findViewById(R.id.chartcontainerRL);

        TextView chartExcludeToast = view.findViewById(R.id.txt_view_round);
        deleteRoundButton=view.findViewById(R.id.fontTextView2);
        // The chart is built in code rather than inflated and inserted at child index 0, so it is
        // drawn beneath the container's other children.
        barChart = new GameHistoryCustomBarChart(getActivity());
        barChart.setPadding(10,10,10,10);
        relativeLayout.addView(barChart, 0);
        relativeLayout.setOnClickListener(this::onChartClicked);
        mapViewBtn.setOnClickListener(this::onMapToggleClicked);
        view.findViewById(R.id.btnScorecard).setOnClickListener(this::onScorecardClicked);
        bestHoleLL.setOnClickListener(this::onBestHoleClicked);
        btnChallenge.setOnClickListener(this::onChallengeClicked);
        chartExcludeToast.setOnClickListener(this::onRoundViewClicked);

        // Depends on passedUserId, which readArguments has already set in onCreate.
        setupDeleteButton();
    }

    /**
     * Fills the whole summary from one FriendsRoundData: sharing and merge state for the host,
     * chart, stat header, over/under label, challenges, sync-round controls and longest drive. It
     * is called once per finished load, so a second result redraws the same views.
     */
    public final void setupFriendChart(FriendsRoundData friendsRound) {
        //@formatter:off
        Logger4.debug(LOG_TAG, "setupFriendFinalChart roundId: " + passedRoundId);
        final FragmentActivity activity = getActivity();
        if(killed || activity == null) return;

        try {
            // The merge limit is an integer resource read through the application instance rather
            // than the fragment's context.
            int hole_limit = MelriRiaApplication.getInstance().getResources().getInteger(R.integer.merge_hole_limit);

            isPrivate = friendsRound.getRound().attributeValue.is_private == 1;
            // A round is mergeable only when it belongs to the logged-in user and has no more
            // holes than the limit; for example 9 holes against a limit of 9 passes, 10 does not.
            isMergeable = passedUserId == UserSession.getUserId();
            if(isMergeable) {
                isMergeable = friendsRound.getHoles().size() <= hole_limit;
            }
            ((MyGamesDetailsView)activity).setSharableRound(tabPosition, isPrivate);
            ((MyGamesDetailsView)activity).setMergeableRound(tabPosition, isMergeable);
            Logger4.debug(LOG_TAG, "setupFriendFinalChart2 roundId: " + passedRoundId + "userId:" + passedUserId);
            if (friendsRound.getRoundStats() != null) {
                Logger4.debug(LOG_TAG, "setupFriendFinalChart3 roundId: " + passedRoundId);
                //@formatter:on
                bestHoleLL.setTag(friendsRound.getBestHoleId());
                bestHoleTV.setText(friendsRound.getBestHole());

                //@formatter:off
                final ArrayList<ChartItem> chartItems = friendsRound.getChartItems();
                // An empty item list leaves the chart unset and the flipper on whichever child it
                // was showing; reloadWithArguments resets it to child 0.
                if(!chartItems.isEmpty()) {
                    barChart.setMData(chartItems);
                    chartFlipper.setDisplayedChild(1);
                }

                // Reset before the stats check so that stats belonging to another user leave the
                // label reading "even".
                underOverScore = 0;
                double usersLongestDriveDistance = 0;
                Round_Stats roundStats = friendsRound.getRoundStats();
                Logger4.debug(LOG_TAG, "setupFriendFinalChart roundStats:" + roundStats);
                // The header figures are filled only when the stats row belongs to the viewed
                // user; otherwise those views keep their earlier text.
                if (roundStats.user_id == passedUserId) {
                    // Float division before rounding gives a percentage; 9 greens hit out of 18
                    // holes gives 0.5 times 100, which is 50.
                    final int green_in_reg = Math.round((float) roundStats.total_green_hit_in_regulation / roundStats.total_holes * 100);
                    underOverScore = roundStats.score - roundStats.par;
                    usersLongestDriveDistance = Double.parseDouble(roundStats.longest_drive_distance);
                    holeNumber = roundStats.total_holes;
                    scoreTV.setText(String.valueOf(roundStats.score));
                    puttsTV.setText(String.valueOf(roundStats.total_putt_attempt));
                    // Three cases: any fairway attempts show the percentage; a sync round with
                    // none shows the flipper's second child; otherwise the fairway column and its
                    // divider are hidden.
                    if(roundStats.total_fairway_accuracy_attempt > 0) {
                        fwayAccTV.setText(String.valueOf(roundStats.fairway_accuracy));
                        fairwayFlipper.setDisplayedChild(0);
                        fwaydivder.setVisibility(View.VISIBLE);
                        fwayLayout.setVisibility(View.VISIBLE);
                    }
                    else if (friendsRound.isSyncRound()){
                        fairwayFlipper.setDisplayedChild(1);
                        fwaydivder.setVisibility(View.VISIBLE);
                        fwayLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        fairwayFlipper.setDisplayedChild(0);
                        fwaydivder.setVisibility(View.GONE);
                        fwayLayout.setVisibility(View.GONE);
                    }
                    // A sync round with zero greens in regulation shows the flipper's second child
                    // instead of a 0; any other case shows the number.
                    if(green_in_reg==0 && friendsRound.isSyncRound())
                        girFlipper.setDisplayedChild(1);
                        else{
                        girTV.setText(String.valueOf(green_in_reg));
                        girFlipper.setDisplayedChild(0);
                        }

                    if (roundStats.scrambling==0 && friendsRound.isSyncRound())
                        scramblingFlipper.setDisplayedChild(1);
                        else{
                            scrambleTV.setText(String.valueOf(roundStats.scrambling));
                            scramblingFlipper.setDisplayedChild(0);

                        }
                }
                //Creating text content for the under over
                if (underOverScore == 0) {
                    overUnderChartTV.setText(getString(R.string.mgds_even));
                } else if (underOverScore > 0) {
                    overUnderChartTV.setText(getString(R.string.mgds_over, Math.abs(underOverScore)));
                } else {
                    overUnderChartTV.setText(getString(R.string.mgds_under, Math.abs(underOverScore)));
                }

                final Round round = friendsRound.getRound();
                if (round != null) {
                    // The id array is stored under tag_object so onChallengeClicked can read it
                    // back; a null round leaves the button and divider as they were.
                    final long[] challengeId = round.challengeId;
                    if (challengeId != null && challengeId.length > 0) {
                        btnChallenge.setTag(R.id.tag_object, challengeId);
                        btnChallenge.setVisibility(View.VISIBLE);
                        chaDivider.setVisibility(View.VISIBLE);
                    } else {
                        btnChallenge.setVisibility(View.GONE);
                        chaDivider.setVisibility(View.GONE);
                    }
                }

                golfCourseNameTV.setText(friendsRound.getCourse().name);
                //@formatter:on
                if(friendsRound.isSyncRound()) {
                    btnClubPerformance.setTextColor(ResourcesCompat.getColor(getResources(), R.color.cgWhite, null));
                    btnClubPerformance.setOnClickListener(this::onSyncClubClicked);
                    llSyncRound.setVisibility(View.VISIBLE);
                    txtNotesHeader.setTextColor(ResourcesCompat.getColor(getResources(), R.color.cgWhite, null));
                    notesLL.setOnClickListener(this::onSyncNotesClicked);
                    chkIncludeInStats.setChecked(friendsRound.isIncludeInStats());
                    chkPostRoundPublic.setChecked(friendsRound.isPostRoundPublicly());
                    chkIncludeInStats.setOnCheckedChangeListener(new PrivacyCheckListener());
                    chkPostRoundPublic.setOnCheckedChangeListener(new PrivacyCheckListener());
                }
                else {
                    btnClubPerformance.setTextColor(Color.WHITE);
                    btnClubPerformance.setOnClickListener(this::onClubPerformanceClicked);
                    llSyncRound.setVisibility(View.GONE);
                    txtNotesHeader.setTextColor(Color.WHITE);
                    notesLL.setOnClickListener(this::onNotesClicked);
                }

                //@formatter:off
                if (friendsRound.getUsersLongestDriveDistance() != 0 && Math.round(usersLongestDriveDistance) != 0) {
                    SettingsValue settingsValue = ObjectCache.loadSettings();
                    // Metric is the default and is kept when no settings are cached; any unit
                    // other than METER switches to yards.
                    boolean useMetric = true;
                    if (settingsValue != null && settingsValue.getDistance_uom() != Enums.GolfUnits.METER) {
                        useMetric = false;
                    }
                    if (useMetric) {
                        long longestDriveRounded = Math.round(usersLongestDriveDistance);
                        longestDriveTV.setText(getString(R.string.monhole, longestDriveRounded, friendsRound.getLongestDriveHole()));
                        longestDriveMiniTV.setText(getString(R.string.shortunitm, Math.round(friendsRound.getUsersLongestDriveDistance())));
                    } else {
                        // The stored distances are converted from metres to yards here before
                        // rounding, so the metric branch shows them unconverted.
                        long longestDriveRounded = Math.round(UnitUtils.metresToYards(usersLongestDriveDistance));
                        longestDriveTV.setText(getString(R.string.ydsonhole, longestDriveRounded, friendsRound.getLongestDriveHole()));
                        long longestDriveDistance = Math.round(UnitUtils.metresToYards(friendsRound.getUsersLongestDriveDistance()));
                        longestDriveMiniTV.setText(getString(R.string.shortunityds, longestDriveDistance));
                    }
                    longestDriveLL.setOnClickListener(this::onLongestDriveClicked);
                    longestDriveLL.setVisibility(View.VISIBLE);
                    longestDriveLL.setTag(friendsRound.getLongestHoleId());
                    txtLongestDriveHeader.setTextColor(Color.WHITE);
                    longestDriveIV.setVisibility(View.VISIBLE);
                    Drawable longestDriveProgressDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_widget_orange, null);
                    longestDriveProgressBar.setProgressDrawable(longestDriveProgressDrawable);
                    // The bar shows the user's drive as a share of the round's longest; 240
                    // against 300 gives 80.
                    double progress = usersLongestDriveDistance * 100 / friendsRound.getUsersLongestDriveDistance();
                    // The animated setProgress overload exists only from API 24, so older devices
                    // use the plain call.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        longestDriveProgressBar.setProgress((int) Math.round(progress), true);
                    } else {
                        longestDriveProgressBar.setProgress((int) Math.round(progress));
                    }
                }
                else if(friendsRound.isSyncRound()) {
                    longestDriveLL.setOnClickListener(this::onSyncLongestDriveClicked);
                    longestDriveLL.setVisibility(View.VISIBLE);
                    txtLongestDriveHeader.setTextColor(ResourcesCompat.getColor(getResources(), R.color.cgWhite, null));
                    longestDriveTV.setText("");
                    longestDriveMiniTV.setText("");
                    longestDriveIV.setVisibility(View.INVISIBLE);
                    Drawable lightGrayProgressDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_widget_light_gray, null);
                    longestDriveProgressBar.setProgressDrawable(lightGrayProgressDrawable);
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        longestDriveProgressBar.setProgress(100, true);
                    }
                    else {
                        longestDriveProgressBar.setProgress(100);
                    }
                }
                else {
                    longestDriveLL.setVisibility(View.GONE);
                }
                //@formatter:on
            }
        } catch (Exception e) {
            Logger4.error(LOG_TAG, "Handled - setupFriendFinalChart:" + e, e);
        }
        //@formatter:on
    }

    /**
     * Replaces the arguments, rereads them, shows the chart flipper's first child again and starts
     * a fresh load for the new round.
     */
    public void reloadWithArguments(Bundle args) {
        //@formatter:off
        setArguments(args);
        readArguments(args);
        if(null != chartFlipper) {
            chartFlipper.setDisplayedChild(0);
        }
        loadAllRounds();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger4.debug(LOG_TAG, "onActivityResult resultCode:"+resultCode+", "+(data != null ? data.getLongExtra("PassedRoundId",0) : 0));
        //@formatter:off
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    notesTv.setText(data.getStringExtra("note"));
                    break;
            }
        } else {
            switch (requestCode) {
                case 1:
                    DialogHelper.showSimpleError(getActivity(), "Error!!!", getString(R.string.notes_can_not_save));
                    break;
            }
        }
        //@formatter:on
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        killed=false;
        // A retained instance keeps its fields, including passedRoundId and the running tasks,
        // across configuration changes.
        setRetainInstance(true);
        readArguments(getArguments());
        //@formatter:off
        Logger4.debug(LOG_TAG, "onCreate roundId:"+passedRoundId
                +", loggedUserId:"+UserSession.getUserId()
                +", passedUserId:"+passedUserId
                +", this:"+this
                );
        //@formatter:on
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger4.debug(LOG_TAG, "onCreateView roundId:"+passedRoundId+", this:"+this);
        //@formatter:off
        return inflater.inflate(R.layout.gamehistoryall, container, false);
        //@formatter:on
    }

    @Override
    public void onDestroy() {
        // Marks the fragment dead before cancelling both loads so callbacks that still run return
        // without touching views.
        super.onDestroy();
        killed=true;
        if(null!=asyncTaskCache) asyncTaskCache.cancel(true);
        if(null!=asyncTaskNet) asyncTaskNet.cancel(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        //@formatter:off
        try {
            // Matches the registration in onResume; a failure is logged rather than thrown.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger4.error(LOG_TAG, "Handled - onPause:" + e, e);
        }
        //@formatter:on
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger4.debug(LOG_TAG, "onResume roundId:"+passedRoundId);
        //@formatter:off
        try {
            // Listens for the host's tab-selection action on the local broadcast manager only.
            IntentFilter filter = new IntentFilter("org.melriria.game.broadcast.SELECTED");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        } catch (Exception e) {
            Logger4.error(LOG_TAG, "Handled - onResume:" + e, e);
        }
        //@formatter:on
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Order matters: bindViews must set the view fields before setupOverUnderFont and
        // loadAllRounds use them.
        super.onViewCreated(view, savedInstanceState);
        //@formatter:off
        // Set the listeners
        bindViews(view);
        setupOverUnderFont();
        // init depending on args passed in
        loadAllRounds();
        //@formatter:on
    }

    @Override
    public String getScreenName() {
        return LOG_TAG;
    }

    public final void setupOverUnderFont() {
        overUnderChartTV.setFont(FontTextView.FontType.GIBSON_BOLD);
    }

    /**
     * Rebuilds the comment block under the activity header: llActivity keeps at most the header at
     * index 0 plus one comment container, and this replaces the container at index 1.
     */
    public final void addCommentsInView(ArrayList commentList, MyLongSparseArray userList) {
        //@formatter:off
        if(killed) return;

        try {
            // With two or more children the old comment container at index 1 is removed before a
            // new one is appended.
            if (llActivity.getChildCount() >= 2) {
                llActivity.removeViewAt(1);
            }
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            llActivity.addView(linearLayout);
            //Separtor
            int height = (int) UnitUtils.dipToPx(getResources(), 20);
            View view = new View(getActivity());
            linearLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            for (Object obj : commentList) {
                ActivityComment activityComment = (ActivityComment) obj;
                // Indexing values() with TYPE_COMMENT's own ordinal yields TYPE_COMMENT, so every
                // comment gets a comment view holder.
                CommentViewType commentViewType = CommentViewType.values()[CommentViewType.TYPE_COMMENT.ordinal()];
                RecyclerView.ViewHolder newVH = commentViewType.createViewHolder(linearLayout);
                CommentViewHolder commentViewHolder = (CommentViewHolder) newVH;
                // The author is looked up by the comment's user_id in the user map from the same
                // load result.
                User user = (User) userList.get(activityComment.user_id);
                linearLayout.addView(newVH.itemView);
                // Each holder's view is added to the container before the comment and its user are
                // bound through onDelete with a null third argument.
                commentViewHolder.onDelete(activityComment, user, null);
            }
        } catch (Exception e) {
            Logger4.error(LOG_TAG, "Handled - addCommentInView:" + e, e);
        }
        //@formatter:on
    }
    //@formatter:on

    public void setupDeleteButton(){
        // Only the logged-in user's own rounds show the delete button.
        if(passedUserId == UserSession.getUserId()){
            deleteRoundButton.setVisibility(View.VISIBLE);
            deleteRoundButton.setOnClickListener(this::showDeleteDialog);
        } else{
            deleteRoundButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by both privacy checkboxes: any change reads the cached round master collection,
     * updates the entry for passedPlayGolfRoundId from the current state of both boxes, and writes
     * the collection back only when the update reports a change.
     */
    public class PrivacyCheckListener implements CheckBox.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            RoundMasterCollection roundMasterCollection = (RoundMasterCollection) BlobCache.getBlob(RoundMasterCollection.class, UserSession.getUserId(),
                    "play_golf_round_master_collection", "");

            RoundMaster roundMaster = roundMasterCollection.getPlayGolfRound(passedPlayGolfRoundId);

            // The flags are stored inverted: an unchecked public box means private, and an
            // unchecked include box means excluded from stats.
            roundMaster.setPrivate(!chkPostRoundPublic.isChecked());
            roundMaster.setExcludeFromStats(!chkIncludeInStats.isChecked());

            if(roundMasterCollection.updatePlayGolfRoundMaster(roundMaster)) {
                DatabaseWriter asyncTask = new DatabaseWriter();
                asyncTask.write(roundMasterCollection, UserSession.getUserId(), "");
                asyncTask.execute();
            }
        }
    }

    /**
     * Passes the challenge id array taken from the challenge button's tag.
     */
    public final void startChallenges(final long[] challengeId) {
        Intent chancerIntent = new Intent(getActivity(), RoundChallengesActivity.class);
        chancerIntent.putExtra("challenge_id", challengeId);
        startActivity(chancerIntent);
    }

    /**
     * Hole id 0 is sent by the chart, map toggle and round-view taps; the best-hole and
     * longest-drive rows send the hole id stored in their tags.
     */
    public final void openPostTagging (long selectedHoleId) {
        Intent intent = PostTaggingActivity.createIntent(getActivity(), passedRoundId, passedPlayGolfRoundId, passedUserId, selectedHoleId);

        startActivity(intent);
    }

    /**
     * Needs a network connection; without one an error shows inside the chart's parent layout, and
     * with a round id of 0 or no activity it does nothing.
     */
    public final void openClubPerformance () {
        if (NetworkUtils.isConnected()) {
            final FragmentActivity activity = getActivity();
            if (passedRoundId == 0 || activity == null) {
                return;
            }
            Intent intent = new Intent(activity, ClubPerformanceActivity.class);
            intent.putExtra("passedRoundId", passedRoundId);
            intent.putExtra("passedUserId", passedUserId);
            // Distance unit extra: 0 for metres, 1 for anything else.
            intent.putExtra("unit", ObjectCache.loadSettings().getDistance_uom() == Enums.GolfUnits.METER ? 0 : 1);

            intent.putExtra("type", type == 1 ? 1 : 2);
            startActivity(intent);
        } else {
            showDialogWithResId(R.string.settings_network_issue, MessageType.ERROR, (ViewGroup) barChart.getParent());
        }
    }

    /**
     * Starts the notes screen for a result with request code 1 and passes the current note text;
     * onActivityResult puts the returned note into notesTv.
     */
    public final void openNotes() {
        if (NetworkUtils.isConnected()) {
            Logger4.debug(LOG_TAG, "callNotes passedRoundId:" + passedRoundId);
            if (passedRoundId == 0) {
                return;
            }
            startActivityForResult(NotesActivity.createIntent(getActivity(), passedUserId, passedRoundId, notesTv.getText().toString()), 1);
        } else {
            showDialogWithResId(R.string.settings_network_issue, MessageType.ERROR, (ViewGroup) barChart.getParent());
        }
    }

    public final void openScorecard() {
        // Opens offline when the round has a play-golf id or type is 4; otherwise a network
        // connection is required.
        if (passedPlayGolfRoundId != 0 || type == 4 || NetworkUtils.isConnected()) {
            String currentPlayerName = firstName;
            long currentPlayerUserId = passedUserId;

            int scTypeId = 2;
            if (type == 1) {
                scTypeId = 1;
            }

            // Use the logged-in user's own name and id when viewing their own round.
            if (currentPlayerUserId == UserSession.getUserId()) {
                final User currentUser = ObjectCache.loadUser();
                if (currentUser != null) {
                    currentPlayerName = currentUser.firstname;
                    currentPlayerUserId = currentUser.id;
                }
            }

            // Hole scores are taken from the chart only for play-golf rounds; other rounds send an
            // empty array.
            MySparseIntArray holeScores = passedPlayGolfRoundId != 0 ? barChart.getHoleScores() : new MySparseIntArray(0);
            final Intent scorecardIntent = ScorecardActivity.createIntentWithArgs(getActivity(), passedRoundId , passedPlayGolfRoundId,
                    String.valueOf(underOverScore), String.valueOf(golfCourseNameTV.getText()),
                    currentPlayerName, currentPlayerUserId,
                    String.valueOf(holeNumber),
                    scTypeId,
                    false,
                    holeScores);

            startActivity(scorecardIntent);
        } else {
            showDialogWithResId(R.string.settings_network_issue, MessageType.ERROR, (ViewGroup) barChart.getParent());
        }
    }

    /**
     * On each tab-selection broadcast it animates the map button and sends the cached isPrivate
     * and isMergeable values to the host for this tab position.
     */
    public class TabSelectedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent value) {
            try {
                final FragmentActivity activity = getActivity();
                if(activity==null) return;
                Animation slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_slide_in_down);
                mapViewBtn.startAnimation(slideDownAnimation);
                ((MyGamesDetailsView)activity).setSharableRound(tabPosition, isPrivate);
                ((MyGamesDetailsView)activity).setMergeableRound(tabPosition, isMergeable);
            } catch (Exception e) {
                Logger4.error(LOG_TAG, "Handled - TabSelectedReceiver:" + e, e);
            }
        }
    }

    /**
     * Starts both loads with the same parameter array of round id, user id and play-golf round id;
     * each task is kept in a field so onDestroy can cancel it, and each reports to its own
     * callback, so setupFriendChart may run twice.
     */
    public final void loadAllRounds(){
        Logger4.debug(LOG_TAG, "getAllRounds roundId:"+passedRoundId+", isChanged:"+ UserSession.roundsChanged);
        final FragmentActivity activity = getActivity();
        if(activity==null) return;
        if (passedRoundId != 0) {
            final Long[] roundParams = new Long[]{passedRoundId, passedUserId, passedPlayGolfRoundId};

            // Cached and network loads both report to a RoundDataCallback.
            asyncTaskCache = new GetCacheGameSummaryAsync(new RoundDataCallback());
            asyncTaskCache.execute(THREAD_POOL, roundParams);

            // The token given to the network task is the host activity's getScreenName result.
            String authToken = ((MyGamesDetailsView)activity).getScreenName();
            asyncTaskNet = new FetchSyncRoundAsync(authToken, new RoundDataCallback());
            asyncTaskNet.execute(THREAD_POOL, roundParams);
        }
    }

    /**
     * Shows the host's progress indicator when a load starts and hides it when that load finishes,
     * even when the result is null; both the cache and network results are read as
     * SyncRoundResult.
     */
    public class RoundDataCallback extends AsyncCallback {
        @Override
        public void onPreExecute() {
            final FragmentActivity activity = getActivity();
            if(killed || activity==null) return;
            ((MyGamesDetailsView) activity).setProgressVisible(true);
        }

        @Override
        public void onPostExecute(final Object result) {
            final FragmentActivity activity = getActivity();
            if(killed || activity==null) return;
            if (result != null) {
                final FetchSyncRoundAsync.SyncRoundResult data = (FetchSyncRoundAsync.SyncRoundResult) result;

                setupFriendChart(data.friendsRound);
                // Clearing llActivity puts the feed header at index 0, so addCommentsInView finds
                // the comment container at index 1.
                llActivity.removeAllViews();
                ActivityResponse activityResponse = data.activityResponse;
                if (null != activityResponse && null != activityResponse.activities && activityResponse.activities.length > 0) {
                    // The first activity's feed type is used as an index into CommentViewType, and
                    // the created holder is then cast to RoundHeaderHolder for binding.
                    int viewTypeVal = activityResponse.activities[0].getFeedType();
                    CommentViewType commentViewType = CommentViewType.values()[viewTypeVal];
                    RecyclerView.ViewHolder newVH = commentViewType.createViewHolder(llActivity);
                    llActivity.addView(newVH.itemView);
                    RoundHeaderHolder roundHeaderHolder = (RoundHeaderHolder) newVH;
                    roundHeaderHolder.bind(data.activityResponse, 0);
                }
                notesTv.setText(data.note);

                ArrayList<ActivityComment> activityCommentList = data.activityCommentList;
                if (null != activityCommentList) {
                    addCommentsInView(activityCommentList, data.userList);
                } else {
                    // Without a comment list an empty container is still appended, so llActivity
                    // keeps the same child layout as when comments exist.
                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    llActivity.addView(linearLayout);
                }
            }
            ((MyGamesDetailsView) activity).setProgressVisible(false);
        }
    }

    private void onChartClicked(View v) {
        long selectedHoleId = 0;

        openPostTagging(selectedHoleId);
    }

    private void onMapToggleClicked(View v) {
        long selectedHoleId = 0;

        openPostTagging(selectedHoleId);
    }

    private void onScorecardClicked(View v) {
        openScorecard();
    }

    private void onChallengeClicked(View v) {
        // Reads back the long array stored by setupFriendChart under tag_object.
        final long[] challengeIds = (long[]) v.getTag(R.id.tag_object);
        startChallenges(challengeIds);
    }

    private void onBestHoleClicked(View v) {
        long selectedHoleId;

        final Object tagObj = v.getTag();
        // The tag is turned into text and parsed, so a tag of 12 gives hole id 12 and a missing
        // tag gives 0.
        selectedHoleId = Long.parseLong("" + ((tagObj != null ? tagObj : 0)));

        openPostTagging(selectedHoleId);
    }

    private void onRoundViewClicked(View v) {
        long selectedHoleId = 0;

        openPostTagging(selectedHoleId);
    }

    private void onNotesClicked(View v) {
        openNotes();
    }

    private void onLongestDriveClicked(View v) {
        long selectedHoleId;

        final Object tagObj = v.getTag();
        // Same parsing as the best-hole tap, using the hole id stored on the longest-drive row.
        selectedHoleId = Long.parseLong("" + ((tagObj != null ? tagObj : 0)));

        openPostTagging(selectedHoleId);
    }

    private void onSyncLongestDriveClicked(View v) {
        // Sync rounds set this as the longest-drive tap, so the sync-round dialog opens instead of
        // post-tagging.
        SyncRoundView.showDialog(getContext());
    }

    private void onSyncClubClicked(View v) {
        SyncRoundView.showDialog(getContext());
    }

    private void onSyncNotesClicked(View v) {
        SyncRoundView.showDialog(getContext());
    }

    private void onClubPerformanceClicked(View v) {
        openClubPerformance();
    }

}
