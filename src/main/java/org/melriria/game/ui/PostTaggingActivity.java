/*
 * Lets a user edit the shots of an already played golf round hole by hole and then submit the
 * edited round. onCreate reads round, play-golf, user and hole ids from the intent, picks a round
 * session, builds the screen and map controller, and starts an async load whose callback fills the
 * session and view, retrying on failure. Clicks go through handleClick, which either edits shots,
 * putts, penalties and holes in the session directly or opens club and hole pickers whose results
 * come back in onActivityResult by request code. Leaving the screen either discards an unsigned
 * round or runs the sign flow: signRound starts a sync, the progress listener calls submitRound
 * once the sync completes while signing is set, and SignRoundListener handles the upload result.
 * Putts are placed on a single background thread and their markers are rebuilt on the UI thread.
 */
package org.melriria.game.ui;

import unnamed.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.melriria.game.R;
import org.melriria.game.async.BranchShareAsync;
import org.melriria.game.async.PostTaggingRoundAsync;
import org.melriria.game.async.SubmitRoundAsync;
import org.melriria.game.data.model.ClubUsageData;
import org.melriria.game.data.model.ClubUsageDataAndPerformance;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.RangeFinderAnalytics;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.ScorecardItem;
import org.melriria.game.data.model.Shot;
import org.melriria.game.data.model.UpdateShotSave;

import unnamed.AmtRoundController;
import unnamed.AsyncCallback;
import unnamed.BundleFormatter;
import unnamed.ClassicTaggingMaps;
import unnamed.ClubLoadEmitter;
import unnamed.DialogHelper;
import unnamed.FeedActionListener;
import unnamed.GameActivity;
import unnamed.GolfShotMapController;
import unnamed.GameConnection;
import unnamed.UserSession;
import unnamed.DatabaseManager;
import unnamed.GameSessionRepository;
import unnamed.Logger2;
import unnamed.MapUtil;
import unnamed.MessageType;
import unnamed.PostTaggingScreen;
import unnamed.RoundSessionManager;
import unnamed.SyncEngine;
import unnamed.ShotListMap;
import unnamed.ShotEditUtils;
import unnamed.SphericalUtil;
import unnamed.Toaster;

/**
 * Implements GameActivity so the shared tagging screen and map controller can call back for
 * clicks, results, progress and the round session; several location and round-manager hooks here
 * are empty or return null or false.
 */
public class PostTaggingActivity extends DataDroidActivity implements GameActivity, View.OnClickListener {

    public static final String TAG = AppUtils.makeLogTag(PostTaggingActivity.class);
    /**
     * Single thread, so queued putt tasks run one after another in the order they were submitted;
     * onDestroy stops it with shutdownNow, which interrupts a running task and drops queued ones.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by signRound and submitRound and cleared just before SubmitRoundAsync starts;
     * UploadProgressListener.onComplete calls submitRound only while it is true.
     */
    public boolean signing = false;
    public View currentView;
    public long roundId;
    /**
     * Counts reloads that LoadCallback has started after a failed load; the limit is checked
     * there.
     */
    public long tryCount = 0;
    public long playGolfRoundId;
    public long userId;
    public RoundSessionManager session;
    public GolfShotMapController maps;
    public PostTaggingScreen taggingView;
    public PostTaggingRoundAsync.LoadResult result;
    public PostTaggingRoundAsync loader;
    public BranchShareAsync branchShare;
    public long holeId;
    public int holeNo;
    /**
     * Sync engine built for the session's round type; refresh, signRound and submitRound start it.
     */
    public SyncEngine progress;
    /**
     * Progress sink of the dialog shown while signing; hideProgress completes and clears it, and
     * onProgress writes to it only while it is set.
     */
    public ClubLoadEmitter puttingSubmissionPd;
    /**
     * One listener instance is shared by every sync started through refresh.
     */
    public final UploadProgressListener roundSignProgressListener = new UploadProgressListener();

    /**
     * Marks the local play-golf round finished and saves it, then reports whether submission may
     * go on. A round whose round id is 0 is also marked not uploaded, so it passes only if its
     * play-golf id differs from the session's current one. Example: not uploaded and the same
     * play-golf id as the session gives false; no stored round gives true.
     */
    public static boolean checkUploadFinished(long roundId) {
        // Uses the user in UserSession, not the userId the activity was opened with.
        RoundSessionManager shots = GameSessionRepository.getInstance(UserSession.getUserId());
        RoundMaster pgrm = shots.getRoundRepository(UserSession.getUserId()).getPlayGolfRound(roundId);
        if (pgrm != null) {
            pgrm.setFinished(true);
            if (pgrm.getRoundId() == 0L) {
                pgrm.setUploaded(false);
            }
            shots.saveRound(pgrm, shots.getUserId());
            Logger2.log(Log.INFO, TAG, "checkUploadFinished(pgrm)", pgrm);
            return (pgrm.isUploaded() || pgrm.getPlayGolfRoundId() != shots.getPlayGolfRoundId());
        } else {
            Logger2.info(TAG, "checkUploadFinished - pgrm is null");
            return true;
        }
    }

    /**
     * Leaves edit mode and rebuilds the editable shot markers; the delete branch of handleClick
     * posts it to the UI thread.
     */
    private void deleteShot() {
        maps.setEditMode(false);
        Logger2.debug(TAG, "calling addEditShots:btnDeleteShot");
        maps.addEditShots();
    }

    /**
     * Opens a round with play-golf id 0 and hole id 0, so onCreate takes the per-user session
     * branch.
     */
    public static Intent createIntent(Context context, long roundId, int holeNo, long userId, boolean unsigned) {
        return createIntent(context, roundId, 0, holeNo, userId, 0, unsigned);
    }

    /**
     * Starts on hole 1 and always marks the round unsigned.
     */
    public static Intent createIntent(Context context, long roundId, long playGolfRoundId, long userId, long holeId) {
        return createIntent(context, roundId, playGolfRoundId, 1, userId, holeId, true);
    }

    /**
     * The keys written here must match the ones onCreate reads; a playGolfRoundId above 0 makes
     * onCreate use the shared DatabaseManager session.
     */
    public static Intent createIntent(Context context, long roundId, long playGolfRoundId, int holeNo, long userId, long holeId, boolean unsigned) {
        Bundle args = new Bundle();
        args.putLong("round_id", roundId);
        args.putLong("play_golf_id", playGolfRoundId);
        args.putInt("hole_no", holeNo);
        args.putLong("user_id", userId);
        args.putLong("hole_id", holeId);
        args.putBoolean("is_unsigned", unsigned);
        Intent i = new Intent(context, PostTaggingActivity.class);
        i.putExtras(args);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle intentData = getIntent().getExtras();
        // Missing extras give -1 for the ids; with extras present but no hole_no, getInt returns
        // 0, not 1.
        roundId = intentData != null ? intentData.getLong("round_id", -1) : -1;
        playGolfRoundId = intentData != null ? intentData.getLong("play_golf_id", -1) : -1;
        userId = intentData != null ? intentData.getLong("user_id", -1) : -1;
        holeNo = intentData != null ? intentData.getInt("hole_no") : 1;
        holeId = intentData != null ? intentData.getLong("hole_id") : 0;
        // True when the round belongs to a user other than the one in UserSession; the screen
        // receives it through setOtherUser.
        boolean isSinglePlayerMode = (userId != UserSession.getUserId());
        // A positive play-golf id selects the shared DatabaseManager session. Any other value uses the
        // per-user session for userId.
        if (playGolfRoundId > 0) {
            session = DatabaseManager.getInstance();
            session.setPlayGolfRoundId(playGolfRoundId);
        } else {
            session = GameSessionRepository.getInstance(userId);
        }
        // Unsigned defaults to true when the flag or the extras are missing; onBackPressed uses it
        // to choose between discarding and signing.
        session.setUnsigned(intentData != null && intentData.getBoolean("is_unsigned", true));
        progress = new SyncEngine(session.getRoundType());
        // Order: the screen is built and initialised, gets the map controller as its tagging host,
        // and only then receives the saved state.
        taggingView = new PostTaggingScreen(this, session);
        taggingView.init();
        taggingView.setOtherUser(isSinglePlayerMode);
        maps = new ClassicTaggingMaps(this);
        taggingView.setTaggingHost(maps);
        taggingView.onCreate(savedInstanceState);
        // With neither a round id nor a play-golf id above zero there is nothing to load, so an
        // error toast shows and the activity closes without a loader.
        if (roundId <= 0 && playGolfRoundId <= 0) {
            Logger2.warn(TAG, "PostTaggingActivity roundId(" + roundId + "), playGolfRoundId(" + playGolfRoundId + ")");
            Toaster.showError(R.string.issue_loading_data, Toast.LENGTH_SHORT);
            finish();
        } else {
            loader = new PostTaggingRoundAsync(new LoadCallback(), session, getScreenName());
            // The ids travel as one Long array in the order user, round, play-golf, hole id, hole
            // number; LoadCallback repeats this order on a retry.
            loader.execute(new Long[]{userId, roundId, playGolfRoundId, holeId, (long) holeNo});
        }
    }

    @Override
    public void onDestroy() {
        // The null checks cover a destroy that follows the early finish in onCreate, where loader
        // was never created, and branchShare exists only after a share click.
        if (taggingView != null) {
            taggingView.onDestroy();
        }
        if (session != null) {
            session.release();
        }
        if (loader != null) {
            loader.cancel(true);
        }
        if (branchShare != null) {
            branchShare.cancel(true);
        }
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Logger2.warn(TAG, "onLowMemory");
        super.onLowMemory();
        taggingView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (taggingView != null) {
            taggingView.onSaveInstanceState(outState);
        }
        // session is normally set in onCreate; the fallback fetches the per-user session so the
        // tee box and play-golf id can still be saved.
        if (session == null) {
            session = GameSessionRepository.getInstance(userId);
        }
        outState.putInt("selectedTeeBox", session.getSelectedTeeBox());
        outState.putLong("playGolfRoundID", session.getPlayGolfRoundId());
        new StringBuilder().append("onSaveInstanceState:").append(BundleFormatter.format(outState));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void refreshScore() {
        taggingView.refresh();
    }

    @Override
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Maps a hole score relative to par to a label. Example: 6 strokes on par 4 gives 2 and
     * "DOUBLE BOGEY"; 9 on par 4 gives 5 and "5 OVER"; 1 on par 5 gives -4, which is negated to "4
     * UNDER".
     */
    public String getScore(long enteredScore) {
        final String score;
        if (enteredScore == 4) score = "QUADRUPLE BOGEY";
        else if (enteredScore == 3) score = "TRIPLE BOGEY";
        else if (enteredScore == 2) score = "DOUBLE BOGEY";
        else if (enteredScore == 1) score = "BOGEY";
        else if (enteredScore == 0) score = "EVEN";
        else if (enteredScore == -1) score = "BIRDIE";
        else if (enteredScore == -2) score = "EAGLE";
        else if (enteredScore == -3) score = "ALBATROSS";
        else score = (enteredScore > 4) ? enteredScore + " OVER" : (enteredScore * -1) + " UNDER";
        return score;
    }

    @Override
    public void hideProgress() {
        // Dismisses the dialog, then completes and clears puttingSubmissionPd so later progress
        // updates skip it.
        dismissDialog();
        if (puttingSubmissionPd != null) {
            puttingSubmissionPd.onComplete();
            puttingSubmissionPd = null;
        }
    }

    /**
     * Location updates are ignored on this screen, and isLocationRequired reports false.
     */
    @Override
    public void onLocationChanged(Location location, String source) {
    }

    @Override
    public boolean isLocationRequired() {
        return false;
    }

    @Override
    public void onLocationEnabled(boolean connection) {
    }

    @Override
    public GameConnection getGameConnection() {
        return null;
    }

    /**
     * Changes the penalty of the shot tagged on the clicked view. adjustScoreToValue receives the
     * old penalty_shot and the new value, so it must run before the field is overwritten; going
     * from 1 to 2 penalties passes (1, 2). The shot is then flagged for edit and the edited list
     * pushed into the session. The dialog is closed and markers redrawn even when no shot was
     * tagged.
     */
    public void addPenalty(View v, long penalty) {
        UpdateShotSave actMapSave = (UpdateShotSave) v.getTag(R.id.update_shot);
        if (actMapSave == null) {
            showMessage(getString(R.string.dialog_something_wrong), MessageType.ERROR, false);
        } else {
            session.adjustScoreToValue(actMapSave.penalty_shot, penalty);
            taggingView.refresh();
            actMapSave.penalty_shot = penalty;
            actMapSave.setEditNeeded("addPenalty:" + penalty);
            session.updateShots(maps.getEditedShots());
        }
        Dialog dialog = (Dialog) v.getTag(R.id.dialog);
        AppUtils.dismissDialog(dialog);
        maps.refreshMarkers(false, false, false);
    }

    /**
     * Dispatches each click by view id; most editing branches also reset the edit panel with
     * showEditOption(0) and set session.hasPendingChanges.
     */
    @Override
    public void handleClick(int id, View v) {
        if (id == R.id.btnNext) changeSelectedHole(true);
        else if (id == R.id.btnPrevious) changeSelectedHole(false);
        else if (id == R.id.btn_playgolf_leaderboard) {
            // no action
        } else if (id == R.id.btnBack) {
            onBackPressed();
        } else if (id == R.id.btnDeleteShot) {
            // getShotCount returns the edit panel's current selected index, so the selection moves
            // back by one.
            taggingView.getEditPanel().showEditOption(0);
            taggingView.getEditPanel().setSelectedIndex(getShotCount() - 1);
            UpdateShotSave shot = (UpdateShotSave) v.getTag(R.id.update_shot);
            Logger2.info(TAG, "Dialog Delete Shot:" + shot);
            // The tagged shot is marked removed and the edited list pushed into the session before
            // the marker rebuild is queued on the UI thread.
            if (shot != null) {
                shot.removed = true;
                shot.setEditNeeded("DeleteShot");
            }
            session.updateShots(maps.getEditedShots());
            runOnUiThread(this::deleteShot);
            // A removed putt lowers the putt count, and any delete lowers the hole score by one.
            if (shot != null && shot.isPutt()) {
                session.decreasePutts();
            }
            session.decreaseScoreInHole();
            taggingView.refresh();
            if (shot != null) {
                session.updateHoleCounts(shot.localHoleIndex);
            }
            // A hole with no active shots left goes back to PLAYABLE.
            if (session.getActiveShots(session.getSelectedHoleIndex()).size() <= 0) {
                session.setHoleState(RoundMaster.HoleState.PLAYABLE);
            }
            taggingView.updateShotCounts(session.getActiveShots(session.getSelectedHoleIndex()).size(),
                    session.getPuttShots(session.getSelectedHoleIndex()).size(), false);
            Dialog dialog = (Dialog) v.getTag(R.id.dialog);
            AppUtils.dismissDialog(dialog);
            maps.refreshMarkers(false, false, false);
            session.hasPendingChanges = true;
        } else if (id == R.id.tagging_edit_tee_shot) {
            // Each picker is opened with its own request code, which onActivityResult uses to pick
            // the matching ShotEditUtils handler.
            loadDataForFragment(16);
            session.hasPendingChanges = true;
        } else if (id == R.id.btnAddShot || id == R.id.btnAddShotAfter) {
            taggingView.getEditPanel().showEditOption(0);
            currentView = v;
            loadDataForFragment(14);
            session.hasPendingChanges = true;
        } else if (id == R.id.btnAddShotBefore) {
            taggingView.getEditPanel().showEditOption(0);
            currentView = v;
            loadDataForFragment(17);
            session.hasPendingChanges = true;
        } else if (id == R.id.btnChangeClub) {
            taggingView.getEditPanel().showEditOption(0);
            currentView = v;
            loadDataForFragment(13);
            session.hasPendingChanges = true;
        } else if (id == R.id.btnAddNonePenalty) {
            taggingView.getEditPanel().showEditOption(0);
            addPenalty(v, 0);
            session.hasPendingChanges = true;
        } else if (id == R.id.btnAddOnePenalty) {
            taggingView.getEditPanel().showEditOption(0);
            addPenalty(v, 1);
            session.hasPendingChanges = true;
        } else if (id == R.id.btnAddTwoPenalty) {
            taggingView.getEditPanel().showEditOption(0);
            addPenalty(v, 2);
            session.hasPendingChanges = true;
        } else if (id == R.id.btnOnOffGreen) {
            // The shot's current putt flag sets the direction: a putt adds one putt to the hole,
            // any other shot removes one.
            UpdateShotSave shot = (UpdateShotSave) v.getTag(R.id.update_shot);
            shot.setEditNeeded("onOffGreen:" + shot.isPutt());
            if (shot.isPutt()) session.increasePuttsInHole();
            else session.decreasePutts();
            taggingView.refresh();
            session.updateShots(maps.getEditedShots());
            maps.setEditMode(false);
        } else if (id == R.id.btn_play_golf_edit || id == R.id.btnTBAddHoleDone) {
            taggingView.toggleEditMode();
        } else if (id == R.id.btnEditCancel) {
            taggingView.getEditPanel().showEditOption(0);
        } else if (id == R.id.tagging_edit_add_shot || id == R.id.tagging_edit_delete_shot || id == R.id.tagging_edit_penalty_shot) {
            taggingView.getEditPanel().showEditOption(v.getId());
        } else if (id == R.id.tagging_edit_putt_shot) {
            addPutt();
        } else if (id == R.id.txt_tagging_addhole) {
            openAddHole();
            session.hasPendingChanges = true;
        } else if (id == R.id.btn_playgolf_share) {
            // Par comes from the scorecard entry of the current hole; without a scorecard or entry
            // par stays 0, so the label uses the raw score, e.g. 4 strokes gives "QUADRUPLE
            // BOGEY".
            SparseArray<ScorecardItem> scorecard = result.scorecardItems;
            long par = 0;
            if (scorecard != null) {
                ScorecardItem hole = scorecard.get(session.getCurrentHole());
                if (hole != null) {
                    par = Long.parseLong(hole.par);
                }
            }
            final String score = getScore(session.getHoleIndexScore() - par);
            // The share's second id is the hole id of the session's last shot; with no shot the id
            // text is empty and no second id is set.
            final Shot firstShot = session.getLastShot();
            final String firstShotId = firstShot != null ? String.valueOf(firstShot.hole_id): "";
            new StringBuilder().append("id:").append(session.getRoundId()).append(", extraId:").append(firstShotId);
            final BranchShareAsync.ShareType shareType = BranchShareAsync.ShareType.HOLE;
            shareType.setId(session.getRoundId());
            if (firstShot != null && !TextUtils.isEmpty(firstShotId)) {
                shareType.setSecondId(firstShot.hole_id);
            }
            shareType.setSubjectId(score);
            shareType.setTextArgs(score, String.valueOf(session.getCurrentHole()), result.course.name);
            trackEvent("SHARE", "HOLE_CLICK", "roundid:" + session.getRoundId() + ",holeid:" + firstShotId);
            // Kept in a field so onDestroy can cancel it.
            branchShare = new BranchShareAsync(this);
            branchShare.execute(new BranchShareAsync.ShareType[]{shareType});
        }
    }

    /**
     * Opens the club tag screen with the session's club data; its result arrives in
     * onActivityResult under the given request code.
     */
    public void loadDataForFragment(int requestCode) {
        Intent intent = new Intent(getActivity(), UserEquipmentClubTagActivity.class);
        intent.putExtra("userEquipmentClubUsageData", (Parcelable) session.getUserEquipmentClubTagApi());
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_dummy);
    }

    /**
     * Passes the course hole count as the limit for the hole picker, whose choice returns under
     * request code 18.
     */
    public final void openAddHole() {
        Intent addHole = new Intent(getApplicationContext(), AddHole.class);
        addHole.putExtra("max_holes", maps.course.hole_count);
        startActivityForResult(addHole, 18);
    }

    @Override
    public GolfShotMapController getTaggingMaps() {
        return maps;
    }

    /**
     * Moves to the hole the session names as next or previous within the course's hole count,
     * refreshes the hole info and hides the edit panel's bottom layout on holes with no active
     * shots. Any exception, such as one raised before the load result arrived, is logged and
     * swallowed.
     */
    public final void changeSelectedHole(boolean isNext) {
        Logger2.info(TAG, "changeSelectedHole Manually isNext:" + isNext);
        try {
            int currIndex = session.getCurrentHole();
            int newIndex;
            if (isNext) newIndex = session.getNextHoleIndex(currIndex, maps.course.hole_count);
            else newIndex = session.getPreviousHoleIndex(currIndex, maps.course.hole_count);
            Logger2.debug(TAG, "changeSelectedHole:now setting the index--" + newIndex);
            session.setSelectedHoleIndex(newIndex);
            taggingView.updateHoleInfo(result.scorecardItems);
            int visibility;
            if (session.getActiveShots(newIndex).size() <= 0) {
                visibility = View.INVISIBLE;
            } else {
                visibility = View.VISIBLE;
            }
            taggingView.getEditPanel().bottomLayout.setVisibility(visibility);
        } catch (Exception e) {
            Logger2.error(TAG, ":Handled - " + e, e);
        }
    }

    /**
     * The putt count and score rise at once on the calling thread; placing the putt shot runs
     * later on the executor.
     */
    public void addPutt() {
        session.increasePuttsInHole();
        session.increaseScoreInHole();
        taggingView.refresh();
        executor.execute(new AddPuttTask());
    }

    @Override
    public void onHoleChanged(int holeNo, long gpsHoleId, boolean load) {
        taggingView.updateShotCounts(holeNo, gpsHoleId, load);
    }

    /**
     * Counts come from the active and putt shots of the selected hole.
     */
    public void refreshShotCounts(boolean load) {
        taggingView.updateShotCounts(session.getActiveShots(session.getSelectedHoleIndex()).size(),
                session.getPuttShots(session.getSelectedHoleIndex()).size(), load);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onRangeFinderUpdate(LinkedList signs, int recentPosition, LatLng fromLocation, double fromLocationAccuracyMeters, LatLng toLocation) {
        taggingView.getEditPanel().changeShotDetails(signs, recentPosition, fromLocation, fromLocationAccuracyMeters, toLocation);
    }

    @Override
    public boolean hasPendingEdits() {
        return false;
    }

    @Override
    public AmtRoundController getRoundManager() {
        return null;
    }

    @Override
    public RoundSessionManager getRoundSession() {
        return session;
    }

    @Override
    public RangeFinderAnalytics getRangeFinderAnalytics() {
        return null;
    }

    // Request codes: 13 change club, 14 add shot, 16 tee shot, 17 add shot before, 18 add hole
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results and results without extras are ignored.
        if (resultCode != RESULT_CANCELED && data != null && data.getExtras() != null) {
            try {
                if (requestCode == 14 || requestCode == 17) {
                    ShotEditUtils.handleUpdateShotResult(this, requestCode, resultCode, data);
                } else if (requestCode == 16 || requestCode == 18) {
                    // the add-hole result carries the chosen hole in "hole_selected"
                    if (requestCode == 18) {
                        // Defaults to hole 1; the new selected index packs the hole number with
                        // the session's total index for that hole.
                        int newHole = data.getIntExtra("hole_selected",1);
                        Logger2.debug(TAG, "old - selectedHoleIndex:" + session.getSelectedHoleIndex());
                        int newIndex = ShotListMap.packPair(newHole, session.getTotalIndexOfHole(newHole));
                        Logger2.debug(TAG, "new - selectedHoleIndex:" + newIndex);
                        taggingView.toggleEditMode();
                        session.setSelectedHoleIndex(newIndex);
                        taggingView.updateHoleInfo(result.scorecardItems);
                        taggingView.toggleEditMode();
                        session.hasPendingChanges = true;
                        // use the first tagged club as the club of the new hole's tee shot
                        ClubUsageData club = session.getUserEquipmentClubTagApi().getUserEquipClubTag().get(0);
                        ClubUsageDataAndPerformance info = new ClubUsageDataAndPerformance();
                        info.setEquipment_subtype_display_name(club.getEquipment_subtype_display_name());
                        info.setModelRangeName(club.getModelRangeName());
                        info.setEquipment_subtype_id(club.getEquipment_subtype_id());
                        info.setUser_equipment_id(club.getUser_equipment_id());
                        info.setTag_label_id(club.getTag_label_id());
                        info.setTag_label(club.getTag_label());
                        info.setTag_identifier(club.getTag_identifier());
                        info.setTag_type(club.getTag_type());
                        info.tag_name = club.getTaggingLabel();
                        UserSession.selectedClubShotEdit.setCc(info);
                        // The copied club is also put into the result as "selected" before the
                        // result is handed to handleTeeShotResult.
                        data.putExtra("selected", info.toString());
                    }
                    ShotEditUtils.handleTeeShotResult(this, data);
                } else if (requestCode == 13) {
                    ShotEditUtils.changeClub(this, data);
                }
            } catch (Exception e) {
                Logger2.exception(TAG, "onActivityResult " + e, e);
            }
        }
    }

    @Override
    public void deliverActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refresh() {
        // Starts the sync with the upload listener; its onComplete goes on to submitRound only
        // while signing is set.
        progress.start(roundSignProgressListener);
    }

    @Override
    public void onClick(View v) {
        handleClick(v.getId(), v);
    }

    @Override
    public int getShotCount() {
        // Returns the edit panel's selected index, not a count of shots; the delete branch and
        // getSelectedShotIndex both use it.
        return taggingView.getEditPanel().getSelectedIndex();
    }

    /** A redraw in edit mode keeps the shot selected in the edit panel. */
    @Override
    public int getSelectedShotIndex() {
        return getShotCount();
    }

    /** Leaves the edited round: the screen that opened it hears the edit is done. */
    public void finishTagging() {
        setResult(RESULT_OK);
        finish();
    }

    /** The view that round messages show over. */
    public View getMessageView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public View getCurrentView() {
        return currentView;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode. An unsigned round with a server round id is discarded
        // locally: its play-golf record is deleted and the shots cleared before the normal back.
        // Any other round is signed through signRound, with roundsChanged set to true.
        if (maps.isEditMode()) {
            if(taggingView != null)taggingView.cancelEdit();
        } else if (session.isUnsigned() && session.getRoundId() != 0L) {
            UserSession.roundsChanged = false;
            RoundMaster pgrm = session.getRoundRepository(UserSession.getUserId()).getPlayGolfRound(session.getPlayGolfRoundId());
            session.deleteRoundMaster(pgrm);
            session.clearShotList();
            super.onBackPressed();
        } else {
            UserSession.roundsChanged = true;
            signRound();
        }
    }

    /**
     * Receives the loaded round data, retrying the load a few times on failure.
     */
    public class LoadCallback extends AsyncCallback {

        @Override
        public void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            // On success the course, scorecard, round and club data are applied, and
            // playGolfRoundId is replaced by result.startTime, the value signRound and submitRound
            // later pass to checkUploadFinished.
            if (obj != null) {
                try {
                    result = (PostTaggingRoundAsync.LoadResult) obj;
                    maps.setCourse(result.course);
                    maps.setScorecard(result.course.scorecard);
                    session.setRound(result.round);
                    session.setUserEquipmentClubTagApi(result.userEquipment);
                    playGolfRoundId = result.startTime;
                    taggingView.setupView();
                    taggingView.updateScore();
                    // Hole info is applied after a 1000 ms delay through a Handler on the current
                    // thread's looper.
                    new Handler().postDelayed(this::applyLoadedData, 1000);
                    Logger2.info(TAG, "LongOperation TaggingUtil.getSelectedHole(): " + session.getSelectedHoleIndex());
                    return;
                } catch (Exception e) {
                    Logger2.error(TAG, "LongOperation.onPostExecute:" + e, e);
                }
            }
            // Retries while tryCount is at most 3, so a load that keeps failing runs five times in
            // all, the first plus four retries, before the error message and finish.
            if (tryCount <= 3) {
                tryCount++;
                Logger2.debug(TAG, "Try_count:" + tryCount);
                loader = new PostTaggingRoundAsync(new LoadCallback(), session, PostTaggingActivity.this.getScreenName());
                loader.execute(new Long[]{userId, roundId, playGolfRoundId, holeId, (long) holeNo});
            } else {
                PostTaggingActivity.this.showMessage("Sorry cannot load data this time", MessageType.ERROR, true);
                PostTaggingActivity.this.finish();
            }
        }

        /**
         * Uses the stored result, so it depends on the load having succeeded.
         */
        private void applyLoadedData() {
            taggingView.updateHoleInfo(result.scorecardItems);
        }

    }

    /**
     * Handles the SubmitRoundAsync result; submitRound also calls onPostExecute directly with
     * ERROR when it cannot submit.
     */
    public class SignRoundListener implements FeedActionListener {

        @Override
        public void onProgressUpdate(Object... arguments) {
        }

        @Override
        public void onPreExecute() {
            // Replaces any open dialog with the upload dialog, this time without a progress sink.
            hideProgress();
            showProgress("UPLOADING\nROUND", null);
        }

        @Override
        public void onPostExecute(Object obj) {
            hideProgress();
            SubmitRoundAsync.RoundResult result;
            // A null result is treated as ERROR.
            if (obj != null) {
                result = (SubmitRoundAsync.RoundResult) obj;
            } else {
                result = SubmitRoundAsync.RoundResult.ERROR;
            }
            switch (result) {
                case SUCCESS:
                    Logger2.info(TAG, "onRoundSignedSuccess");
                    // SUCCESS marks the session unsigned, deletes the local play-golf record and
                    // clears the shots, then runs the SYNC steps, which open the game details for
                    // roundId and finish.
                    getRoundSession().setUnsigned(true);
                    RoundMaster pgrm = getRoundSession().getRoundRepository(UserSession.getUserId()).getPlayGolfRound(getRoundSession().getPlayGolfRoundId());
                    getRoundSession().deleteRoundMaster(pgrm);
                    getRoundSession().clearShotList();
                    // falls through to the sync handling
                case SYNC:
                    Logger2.info(TAG, "onRoundSignedSync");
                    UserSession.roundsChanged = true;
                    if (getRoundSession().getRoundType() == Enums.RoundType.POST && result == SubmitRoundAsync.RoundResult.SYNC) {
                        roundId++;
                    }
                    startActivity(MyGamesDetailsView.newIntentWithOptions(PostTaggingActivity.this, roundId, UserSession.getUserId(), UserSession.getFirstName(), true, 3));
                    finish();
                    break;
                case ERROR:
                    Logger2.info(TAG, "onRoundSignedError");
                    // Shows the message set on the result, or the no-internet text when it is 0.
                    String message = getString(result.message != 0 ? result.message : R.string.toast_no_internet);
                    showMessage(message, MessageType.ERROR, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives sync engine events for refresh and the sign flow.
     */
    public class UploadProgressListener implements SyncEngine.Callback {

        @Override
        public void onProgress(int max, int progress) {
            // Integer percent, truncated: 3 of 8 steps gives 37.
            int value = (progress*100)/max;
            Logger2.info(TAG, "onReceive updating progress:"+value);
            if (puttingSubmissionPd != null) {
                puttingSubmissionPd.setProgress(value);
            }
        }

        @Override
        public void onFailure() {
            Logger2.info(TAG, "onReceive Error");
            DialogHelper.showSimpleError(PostTaggingActivity.this, getString(R.string.dialog_error_title), getString(R.string.failed_uploading_game));
        }

        @Override
        public void onComplete() {
            Logger2.info(TAG, "onComplete");
            // Continues to submitRound only when the sync was started while signing; a refresh
            // after a putt edit ends here.
            if (signing) {
                Logger2.info(TAG, "onReceive EndRound");
                submitRound();
            }
        }
    }

    /**
     * Places a putt shot near the pin on the selected hole. It runs on the executor thread, so the
     * final marker edit is posted back to the UI thread.
     */
    public class AddPuttTask implements Runnable {

        private void onPuttAdded(int shotIndex) {
            refresh();
            maps.setEditMode(false);
            Logger2.debug(TAG, "calling addEditShots:Addputt runnable");
            maps.addEditShotsAt(shotIndex + 1);
        }

        @Override
        public void run() {
            // Selects the first club whose type, lower-cased, is "putter" as the club for the new
            // shot; with no such club the previous selection stays.
            for (ClubUsageData club : session.getUserEquipmentClubTagApi().getUserEquipClubTag()) {
                final String type = "putter";
                if (type.equals(club.getEquipment_type_display_name().toLowerCase())) {
                    ClubUsageDataAndPerformance info = new ClubUsageDataAndPerformance();
                    info.setEquipment_subtype_id(club.getEquipment_subtype_id());
                    info.setUser_equipment_id(club.getUser_equipment_id());
                    info.setTag_label_id(club.getTag_label_id());
                    UserSession.selectedClubShotEdit.setCc(info);
                    break;
                }
            }
            LatLng myPosition = maps.getPinLocation();
            Shot shot = session.getLastShot();
            LatLng lastShotTap;
            boolean isMarkerTap;
            int localHoleIndex;
            // With a last shot the putt is placed from its coordinates, and localHoleIndex is its
            // position among the hole's active shots; indexOf gives -1 if it is not there, so
            // addEditShotsAt receives 0. Without a shot the user or tee location is used with
            // index 0.
            if (shot != null) {
                lastShotTap = new LatLng(Double.parseDouble(shot.latitude), Double.parseDouble(shot.longitude));
                isMarkerTap = shot.isPutt();
                localHoleIndex = session.getActiveShots(session.getSelectedHoleIndex()).indexOf(shot);
            } else {
                lastShotTap = maps.getUserOrTeeLocation();
                localHoleIndex = 0;
                isMarkerTap = false;
            }
            // offset from the pin towards the last shot, or midway between them when the last shot was a putt
            LatLng position = !isMarkerTap ?
                    SphericalUtil.computeOffset(myPosition, 2.0, SphericalUtil.computeHeading(myPosition, lastShotTap)) :
                    MapUtil.greatCircleMidpointCached(lastShotTap, myPosition);
            // Builds a GPRMC sentence for the computed position stamped with the current time; it
            // is stored with the new shot.
            String puttNmeaSentence = MapUtil.gprmcSentence(position, System.currentTimeMillis());
            Logger2.info("puttNmea", puttNmeaSentence);
            // Adds the shot as a putt labelled "P" on the selected hole, then redraws the markers.
            session.addNewShotOnLocation(position, true, session.getSelectedHoleIndex(), "P", false, "", "", false, true, puttNmeaSentence, null, false, null, "", maps, true);
            maps.refreshMarkers(false, false, false);
            runOnUiThread(() -> onPuttAdded(localHoleIndex));
        }
    }

    /**
     * Shows the upload dialog with a fresh progress sink, starts a sync and sets signing. If the
     * local round already passes checkUploadFinished, submitRound runs at once; otherwise refresh
     * starts the sync with the listener, whose onComplete calls submitRound.
     */
    public void signRound() {
        showProgress("UPLOADING\nROUND", puttingSubmissionPd = ClubLoadEmitter.create());
        // first request to upload any remaining data and then sign
        progress.start(null);
        signing = true;
        if (checkUploadFinished(playGolfRoundId)) {
            trackEvent("EDIT ROUND", "UPLOAD SUCCESS", "rid(" + session.getRoundId() + ")::uid(" + session.getUserId() + ")");
            submitRound();
        } else {
            refresh();
        }
    }

    /**
     * Submits only if the session holds a round and checkUploadFinished passes; both failure cases
     * report ERROR with the failed-upload message through the same listener that gets the async
     * result. signing is cleared just before SubmitRoundAsync, so a later sync completion does not
     * submit again.
     */
    public final void submitRound() {
        signing = true;
        hideProgress();
        showProgress("SAVING EDITS", puttingSubmissionPd = ClubLoadEmitter.create());
        session.setSyncInProgress(true);
        SignRoundListener listener = new SignRoundListener();
        if (session.getRound() == null) {
            Logger2.warn(TAG, "checkForPendingEdits - shots.getRound is null !!!!");
            SubmitRoundAsync.RoundResult error = SubmitRoundAsync.RoundResult.ERROR;
            error.message = R.string.failed_uploading_game;
            listener.onPostExecute(error);
        } else if (checkUploadFinished(playGolfRoundId)) {
            Logger2.info(TAG, "Calling SignRound");
            progress.start(null);
            signing = false;
            // The private and exclude-from-stats flags are stored as 1 for true.
            boolean isPrivate = session.getRound().attributeValue.is_private == 1;
            boolean excludeFromStats = session.getRound().attributeValue.exclude_from_stats == 1;
            new SubmitRoundAsync(session.getRoundId(), excludeFromStats, isPrivate, TAG, listener).execute(session);
        } else {
            Logger2.warn(TAG, "checkForPendingEdits - checkUploadFinished:FALSE");
            SubmitRoundAsync.RoundResult error = SubmitRoundAsync.RoundResult.ERROR;
            error.message = R.string.failed_uploading_game;
            listener.onPostExecute(error);
        }
    }
}
