package org.melriria.game.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.UUID;

import org.melriria.game.R;
import org.melriria.game.async.SubmitRoundAsync;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.HolePolygons;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.ScorecardAPI;
import org.melriria.game.data.model.Scorecard_HoleIndex;
import org.melriria.game.data.model.TeesAttribute;
import org.melriria.game.data.model.UpdateShotSave;
import org.melriria.game.views.AIClubView;
import org.melriria.game.views.glowpad.GlowPadView;

import unnamed.AiShotOverlayController;
import unnamed.AmtRoundController;
import unnamed.AppUtils;
import unnamed.BluetoothDeviceUtil;
import unnamed.BluetoothFirmwareManager;
import unnamed.ConnectionManager;
import unnamed.ConfirmPuttsDialog;
import unnamed.DatabaseManager;
import unnamed.ErrorInfo;
import unnamed.FeedActionListener;
import unnamed.GameActivity;
import unnamed.GameConnection;
import unnamed.GolfShotMapController;
import unnamed.HoleDirection;
import unnamed.LocationUpdates;
import unnamed.Logger4;
import unnamed.MessageType;
import unnamed.NmeaParser;
import unnamed.RoundSessionManager;
import unnamed.ScreenPowerManager;
import unnamed.ShotEditUtils;
import unnamed.ShotListMap;
import unnamed.ShotTagListener;
import unnamed.SyncEngine;
import unnamed.TagRoundController;
import unnamed.TaggingGameFragment;
import unnamed.UserSession;
import unnamed.WatchSync;

/**
 * The phone's round screen: the hole map with the player's position, shots and distances, the
 * score bar and the round menu. The round is the one DatabaseManager holds; the screen's views are
 * set up by TaggingGameFragment and the map by the activity's map controller.
 * RemyTaggingActivity extends it for rounds played with the medallion.
 */
public class TaggingActivity extends BluetoothBaseActivity implements GameActivity, View.OnClickListener, GlowPadView.OnTriggerListener, ShotTagListener,
        AIClubView.OnClubSelectedListener {
    public static final String TAG = AppUtils.getClassName(TaggingActivity.class);
    public static final int REQUEST_ROUND_MENU = 15;
    public static final int REQUEST_TEE_SHOT = 16;

    /** NORMAL: the map; LOCKED: the lock screen; BLACK_OUT: the screen kept dark in a pocket. */
    public enum GameMode { NORMAL, LOCKED, BLACK_OUT }

    public GameMode gameMode = GameMode.NORMAL;
    public BluetoothDevice device;
    public static BluetoothDevice currentDevice;
    /** The AMT round tracking of a round played with a device; null on the phone alone. */
    public AmtRoundController dataStream;
    public ScorecardAPI scorecard;
    /** The player's tees, whose yardages the hole bar shows. */
    public TeesAttribute teeAttribute;
    public GameConnection watchWrapper;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler uiHandler = mainHandler;
    public Runnable timeoutRunnable = () -> Logger4.w(TAG, "device timed out");

    public boolean isTagging;
    public boolean isMenuOpen;
    public boolean isSigning;
    public boolean isRoundEnding;
    public boolean isDeviceTagging;
    public boolean logMobileGps;
    public boolean liveDeviceSyncing;
    public boolean awaitingFileOffload;
    /** The round menu's sign choices: the round public, its stats counted. */
    public boolean signPublic = true;
    public boolean signStats = true;

    public String receivedData = "";
    public String currentFileName = "";
    public String firmwarePath = "";
    public long totalBytesReceived;
    public long fileSize;
    public Location lastLocation;
    public unnamed.ClubLoadEmitter syncProgress;

    public final TagContext tagContext = new TagContext();
    public final DeviceHelper deviceHelper = new DeviceHelper();

    private RoundSessionManager session;
    private TagRoundController tagRound;
    private TaggingGameFragment screen;
    private GolfShotMapController mapController;
    private ScreenPowerManager screenPowerManager;
    private LocationUpdates phoneLocation;
    private boolean editMode;
    private boolean mapLocked;
    private boolean roundStarted;
    private final String listenerTag = TAG + "@" + Integer.toHexString(System.identityHashCode(this));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = DatabaseManager.getInstance();
        session.roundCallbackRef = new WeakReference<>(this);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        long roundId = extras.getLong("playGolfRoundID", extras.getLong("round_id", 0));
        if (roundId != 0) {
            session.setPlayGolfRoundId(roundId);
        }
        DatabaseManager.getInstance().setGameOn(true); // the round is played from here on
        if (device == null) {
            device = extras.getParcelable("device");
        }
        hasDevice = device != null;
        teeAttribute = extras.getParcelable("selectedScorecardTeeAttrib");
        if (extras.getParcelable("club_data") != null) {
            // the player's bag, whose clubs a shot added on this screen takes
            session.setUserEquipmentClubTagApi(extras.getParcelable("club_data"));
        }
        if (extras.getParcelable("scorecard") instanceof ScorecardAPI) {
            scorecard = extras.getParcelable("scorecard");
        }
        mapController = new AiShotOverlayController(this);
        NearByGolfCourse course = extras.getParcelable("course");
        if (course == null) {
            course = session.getCourse();
        }
        if (course != null) {
            mapController.setCourse(course);
            if (scorecard == null) {
                scorecard = course.scorecard;
            }
            mapController.setScorecard(scorecard);
        }
        int hole = extras.getInt("selectHoleno", extras.getInt("hole_no", 0));
        if (hole > 0) {
            jumpToHole(hole - 1);
        }
        // The map snaps the tee to the hole's areas through the AMT tracking on the phone too;
        // only a device's round takes its shots through it.
        AmtRoundController tracking = new AmtRoundController(this, session, true, course, scorecard, session.getCurrentHoleNumber(), new RoundUpdates());
        mapController.setPinChangeListener(tracking);
        if (hasDevice) {
            dataStream = tracking;
        }
        if (extras.getSerializable("med_state") == ConnectionManager.ConnectionMode.CLASSIC) {
            // the classic GPS device's round: its polling, file offload, tags and upload
            tagRound = new TagRoundController(this);
            // its stream on the server is created after the round file's first offload
            awaitingFileOffload = true;
        }
        watchWrapper = new WatchSync(this, hasDevice);
        screen = new TaggingGameFragment(this, Enums.AiMode.AI);
        mapController.setAiModeListener(screen);
        setupView();
        screenPowerManager = ScreenPowerManager.create(this);
        isTagging = true;
    }

    /** Lays out the round screen and sets up its views and map. */
    public void setupView() {
        screen.setupContentView();
        screen.setupView();
        // The screen finds its views after the base set-up has bound the clicks, so they are bound again.
        screen.setupClickListeners();
        screen.setupSnapshot();
        refreshHole();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (screen != null) {
            screen.resumeMap();
        }
        if (mapController != null) {
            mapController.scheduleLocationMapUpdate(gameMode == GameMode.BLACK_OUT, true, hasDevice);
        }
        if (screenPowerManager != null) {
            screenPowerManager.applyPowerState();
        }
        phoneLocation = new LocationUpdates.Builder(this).build();
        phoneLocation.startLocationUpdates(new PhoneFixes());
        if (tagRound != null) {
            tagRound.scheduleTimers();
        }
    }

    @Override
    public void onPause() {
        if (tagRound != null) {
            tagRound.stopAll();
        }
        if (phoneLocation != null) {
            phoneLocation.stopLocationUpdates();
        }
        if (screen != null) {
            screen.pauseMap();
        }
        if (screenPowerManager != null) {
            screenPowerManager.release();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (watchWrapper != null) {
            watchWrapper.disconnect();
            watchWrapper = null;
        }
        if (tagRound != null) {
            tagRound.release();
        }
        if (screen != null) {
            screen.releaseMap();
        }
        if (mapController != null && mapController.pinChangeListener != null) {
            mapController.pinChangeListener.stop();
        }
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "Tagging";
    }

    // region GameActivity

    @Override
    public RoundSessionManager getRoundSession() {
        return session;
    }

    public RoundSessionManager getGameDataManager() {
        return session;
    }

    public long getPlayGolfRoundId() {
        return session != null ? session.getPlayGolfRoundId() : 0;
    }

    @Override
    public GolfShotMapController getMapController() {
        return mapController;
    }

    public GolfShotMapController getMapsView() {
        return mapController;
    }

    @Override
    public GameConnection getWearConnection() {
        return watchWrapper;
    }

    @Override
    public boolean isBluetoothConnected() {
        return hasDevice;
    }

    @Override
    public boolean isMapHidden() {
        return gameMode != GameMode.NORMAL;
    }

    @Override
    public void selectShot(LinkedList shots, int index, LatLng pin, double distanceScale, LatLng position) {
        screen.refresh();
    }

    @Override
    public void updateRoundViews() {
        if (screen != null) {
            screen.refresh();
            screen.updateScoreText();
        }
    }

    @Override
    public void refreshHole() {
        if (screen != null && scorecard != null) {
            screen.updateHoleInfo(gameMode, scorecard.getScorecardItemsByGender(session.getGolfGender(), teeAttribute != null ? teeAttribute.getId() : 0), this);
        } else if (mapController != null) {
            mapController.updateHoleInfo(true);
        }
        updateRoundViews();
    }

    @Override
    public void onRoundUpdated() {
        updateRoundViews();
    }

    @Override
    public void setLocationFromMap(Location location, String source) {
        updateUserLocation(location, source, "");
    }

    @Override
    public void performAction(int id, View view) {
        handleButtonClick(id, view);
    }

    @Override
    public void finishWithResult(int requestCode, int resultCode, Intent data) {
        onActivityResultForward(requestCode, resultCode, data);
    }

    @Override
    public ShotTagListener getShotListener() {
        return this;
    }

    /**
     * A putt in a challenge round: the round goes to the challenge on the server now, so the
     * leaderboard (which loads the standings when it opens) counts it.
     */
    @Override
    public void refreshChallenge() {
        runOnUiThread(this::queueSyncWork);
    }

    /** The range finder over the map hides the screen's bars and buttons while it is open. */
    @Override
    public void setRangeFinderVisible(boolean visible) {
        screen.toggleRangeFinderUI(visible);
    }

    // endregion

    // region ShotTagListener: shots tagged, added and edited on this screen

    @Override
    public void onShown() {
        isTagging = true;
    }

    @Override
    public void onDismissed() {
        updateRoundViews();
    }

    /** The hole shown changed: the watch gets the new hole. */
    @Override
    public void setHoleInfo(String hole, String par, String distance) {
        if (watchWrapper != null && watchWrapper.isConnected()) {
            watchWrapper.startGame();
        }
    }

    @Override
    public void onShotUpdated(UpdateShotSave shot, long equipmentSubtypeId, long userEquipmentId, long tagLabelId) {
        if (dataStream != null) {
            dataStream.updateShotDetails(shot, equipmentSubtypeId, userEquipmentId, shot.penalty_shot);
        }
        updateRoundViews();
    }

    @Override
    public void onShotAdded(int holeNo, int holeSequenceNumber, UpdateShotSave shot) {
        if (dataStream != null) {
            dataStream.moveShotToHole(holeNo, holeSequenceNumber, shot);
        }
        updateRoundViews();
    }

    @Override
    public void onShotsChanged() {
        updateRoundViews();
    }

    // endregion

    /** Takes a location from the phone or the device and moves the player on the map. */
    public void updateUserLocation(Location location, String source, String label) {
        if (location == null) {
            return;
        }
        if (!"DEVICE".equals(source)) {
            lastLocation = location;
        }
        if (dataStream != null) {
            dataStream.updateLocationAt(location.getLatitude(), location.getLongitude(), location.getTime());
        }
        if (mapController != null) {
            mapController.setDeviceOrMobileLocation(new LatLng(location.getLatitude(), location.getLongitude()),
                    source, gameMode == GameMode.BLACK_OUT, label);
        }
    }

    /**
     * The AI club view's pick (0 safe, 1 optimal, 2 bold) becomes the AI shot plan the map draws.
     */
    @Override
    public void onClubSelected(int index) {
        if (mapController != null) {
            mapController.aiShotMode = index;
            mapController.scheduleLocationMapUpdate(gameMode == GameMode.BLACK_OUT, true, hasDevice);
        }
    }

    public void toggleLocation(boolean enabled) {
        if (mapController != null) {
            mapController.scheduleLocationMapUpdate(gameMode == GameMode.BLACK_OUT, enabled, hasDevice);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode && mapController != null && mapController.isEditMode() != editMode) {
            mapController.toggleEditMode();
        }
        this.editMode = editMode;
        updateRoundViews();
    }

    public void setMapLocked(boolean locked) {
        mapLocked = locked;
        gameMode = locked ? GameMode.LOCKED : GameMode.NORMAL;
        screen.setLockMode(locked);
    }

    /** Shows the lock screen, or leaves it when it is shown. */
    public void lockGame() {
        setMapLocked(!mapLocked);
    }

    /** Darkens the screen while the phone is in a pocket, and lights it again when taken out. */
    public void handleProximity(boolean inPocket, boolean fromUser) {
        gameMode = inPocket ? GameMode.BLACK_OUT : (mapLocked ? GameMode.LOCKED : GameMode.NORMAL);
        screen.setScreenState(gameMode, !inPocket);
        if (screenPowerManager != null) {
            if (inPocket) {
                screenPowerManager.blackenWindow();
            } else {
                screenPowerManager.whitenWindow();
            }
        }
    }

    public void setTaggingRound(int visibility) {
        View bar = findViewById(R.id.prg_tagging_sync);
        if (bar != null) {
            bar.setVisibility(visibility);
        }
    }

    public int getStatusBarHeight() {
        Resources res = getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public String getListenerTag() {
        return listenerTag;
    }

    public Object getNfcHelper() {
        return null;
    }

    public TagContext getTagContext() {
        return tagContext;
    }

    public NavigationBar navigationBar() {
        return new NavigationBar();
    }

    /** Par, tee distance, strokes and score of the current hole, as the hole bar shows them. */
    public String[] getHoleLabels() {
        int index = session.getSelectedHoleIndex();
        return new String[]{
                String.valueOf(parOfHole(session.getCurrentHoleNumber())),
                String.valueOf((int) (mapController != null ? mapController.getEstimatedYardHoleDistance() : 0)),
                String.valueOf(session.getHoleIndexPutts()),
                String.valueOf(session.getHoleIndexScore()),
                String.valueOf(index)};
    }

    /** The hole's par for the player's tees, 0 when the scorecard does not tell. */
    private int parOfHole(int hole) {
        if (scorecard == null || scorecard.getHoleIndex() == null || scorecard.getHoleIndex().size() < hole || hole < 1) {
            return 0;
        }
        Scorecard_HoleIndex entry = scorecard.getHoleIndex().get(hole - 1);
        return session.getGolfGender() == Enums.GolfGender.MALE ? entry.getMenPar() : entry.getWomenPar();
    }

    /** Goes to the hole at the zero-based index. */
    public void jumpToHole(int holeIndex) {
        session.setSelectedHoleIndex(ShotListMap.packPair(holeIndex + 1, 0));
        if (dataStream != null) {
            dataStream.setCurrentHole(holeIndex + 1);
        }
        refreshHole();
    }

    /** The next or previous hole, going round from the last hole to the first. */
    public void changeSelectedHole(HoleDirection direction) {
        int holes = mapController != null && mapController.course != null && mapController.course.hole_count > 0 ? mapController.course.hole_count : 18;
        int hole = session.getCurrentHoleNumber() + (direction == HoleDirection.NEXT ? 1 : -1);
        if (hole < 1) {
            hole = holes;
        } else if (hole > holes) {
            hole = 1;
        }
        jumpToHole(hole - 1);
    }

    /** A shot tapped on the phone or tagged on the watch: it is added on the hole shown, where the player stands. */
    public void tagShotFromWatch(String clubName) {
        Location at = lastLocation;
        if (at == null || mapController == null) {
            showToast("No location yet", MessageType.ERROR, true);
            return;
        }
        session.addNewShotOnLocation(new LatLng(at.getLatitude(), at.getLongitude()), false, session.getSelectedHoleIndex(), clubName, false,
                "", UUID.randomUUID().toString(), false, false,
                null, dataStream, false, null, null, mapController, false);
        updateRoundViews();
    }

    /** Adds a penalty stroke of the given kind to the last shot of the hole. */
    public void makePenalty(int penaltyCode) {
        LinkedList shots = session.getActiveShots(session.getSelectedHoleIndex());
        if (shots == null || shots.isEmpty()) {
            return;
        }
        UpdateShotSave last = (UpdateShotSave) shots.getLast();
        last.penalty_shot = penaltyCode;
        if (dataStream != null) {
            dataStream.updateShotDetails(last, last.equipment_subtype_id, last.user_equipment_id, penaltyCode);
        }
        updateRoundViews();
    }

    /** The screen's views were brought up to date; the watch keeps its connection until the screen goes. */
    public void stopWatchUpdates() {
    }

    /** Starts the upload of the round's shots. */
    public void tryStartPlayGolfService(long roundId, long delayMillis) {
        mainHandler.postDelayed(this::queueSyncWork, delayMillis);
    }

    /** Uploads what the round holds now (the round upload service, which adds a challenge round to its challenge); a round being signed is signed then. */
    public void queueSyncWork() {
        new SyncEngine(session.getRoundType()).start(isSigning ? signAfterUpload() : null);
    }

    public void stopSyncEngine() {
        session.setSyncInProgress(false);
    }

    /** True once nothing is left to upload. */
    public boolean checkUploadFinished() {
        return !session.isSyncInProgress() && session.isDataSaved();
    }

    /** Ends the round; false while it still waits for data. */
    public boolean endRound() {
        isRoundEnding = true;
        if (dataStream != null) {
            dataStream.finishRound();
        }
        signRoundOrRetry();
        return true;
    }

    /**
     * The round is finished, what it still holds is uploaded, then it is signed with the round
     * menu's choices (offline, SubmitRoundAsync keeps it to sign later).
     */
    public void signRoundOrRetry() {
        isSigning = true;
        showProgress("UPLOADING\nROUND", syncProgress = unnamed.ClubLoadEmitter.create());
        uploadFinishedRound(signAfterUpload());
    }

    /** Once the upload ends, the round is signed with the round menu's choices. */
    private SyncEngine.Callback signAfterUpload() {
        return new SyncEngine.Callback() {
            @Override
            public void onProgress(int total, int progress) {
                if (syncProgress != null && total > 0) {
                    syncProgress.setProgress(progress * 100 / total);
                }
            }

            @Override
            public void onFailure() {
                onComplete();
            }

            @Override
            public void onComplete() {
                new SubmitRoundAsync(session.getRoundId(), !signStats, !signPublic, TAG, new FeedActionListener() {
                    @Override
                    public void onPostExecute(Object result) {
                        dismissDialog();
                        onRoundSigned(result != null ? (SubmitRoundAsync.RoundResult) result : SubmitRoundAsync.RoundResult.ERROR);
                    }
                }).execute(session);
            }
        };
    }

    /** Marks the round finished and starts its upload (the round upload service). */
    private void uploadFinishedRound(SyncEngine.Callback callback) {
        stopSyncEngine();
        RoundMaster master = session.getRoundMaster();
        if (master != null) {
            master.setFinished(true);
            session.saveRoundMaster(master);
        }
        new SyncEngine(session.getRoundType()).start(callback);
    }

    /**
     * Ends the round unsigned: it is uploaded and stays among the unsigned rounds, and home opens
     * where the button points (MainActivity's redirect: My Rounds, or the unsigned rounds).
     */
    public void endRoundWithoutSigning(int buttonId) {
        isSigning = false;
        isRoundEnding = true;
        uploadFinishedRound(null);
        UserSession.roundsChanged = true;
        startActivity(MainActivity.createRedirectIntent(this, buttonId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        leaveRound(true);
    }

    /** Leaves the round screen for the round's summary (or the list of rounds, unsigned). */
    public void leaveRound(boolean unsigned) {
        isTagging = false;
        DatabaseManager.getInstance().setGameOn(false); // the round is over
        Intent data = new Intent();
        data.putExtra("unsigned", unsigned);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /** A signed round opens its summary; one kept to sign later too. An error is shown and the round stays. */
    public void onRoundSigned(SubmitRoundAsync.RoundResult roundResult) {
        isSigning = false;
        if (roundResult == SubmitRoundAsync.RoundResult.ERROR) {
            showToast(getString(roundResult.message != 0 ? roundResult.message : R.string.toast_no_internet), MessageType.ERROR, false);
            return;
        }
        UserSession.roundsChanged = true;
        startActivity(MyGamesDetailsView.newIntentWithOptions(this, session.getRoundId(), UserSession.getUserId(), UserSession.getFirstName(), true, 3));
        leaveRound(false);
    }

    public void callFinishGame() {
        endRound();
    }

    public void showMessageFlag(boolean locallySkipped) {
    }

    public void showInfoBar(String message, ErrorInfo style, boolean clearExisting) {
        showToast(message, style, clearExisting);
    }

    /**
     * The round menu's choices come back here: close the menu, refresh the location after a GPS
     * source change, leave for home's dashboard with the round kept (Play Golf resumes it), end the
     * round unsigned, or end and sign it with its stats and privacy choices. The scorecard and help
     * the menu opens itself, over the round.
     */
    public void onActivityResultForward(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_ROUND_MENU || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        int selected = data.getIntExtra("selected", 0);
        if (selected == android.R.id.home) {
            screen.hideRoundMenu();
        } else if (selected == 0) {
            toggleLocation(true);
        } else if (selected == R.id.btn_roundmenu_endround_two) {
            signPublic = data.getBooleanExtra("public", true);
            signStats = data.getBooleanExtra("stats", true);
            endRound();
        } else if (selected == R.id.btn_roundmenu_dashboard) {
            startActivity(MainActivity.createRedirectIntent(this, selected).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        } else if (selected == R.id.txt_dialog_sign_skip) {
            endRoundWithoutSigning(selected);
        }
    }

    public void handleButtonClick(int id, View view) {
        if (id == R.id.btnNext || id == R.id.btnLockNext) {
            changeSelectedHole(HoleDirection.NEXT);
        } else if (id == R.id.btnPrevious || id == R.id.btnLockPrevious) {
            changeSelectedHole(HoleDirection.PREVIOUS);
        } else if (id == R.id.btnPlaygolfLock || id == R.id.rl_tagging_bottom_lock) {
            lockGame();
        } else if (id == R.id.btn_tagging_edit_done) {
            setEditMode(false);
        } else if (id == R.id.btn_playgolf_menu || id == R.id.rl_tagging_bottom_menu) {
            openRoundMenu();
        } else if (id == R.id.add_shot) {
            tagShotFromWatch("");
        } else if (id == R.id.tagging_edit_tee_shot) {
            // the tee shot's club from the bag, then the shot on the tee (ShotEditUtils), as after the round
            startActivityForResult(new Intent(this, UserEquipmentClubTagActivity.class)
                    .putExtra("userEquipmentClubUsageData", (Parcelable) session.getUserEquipmentClubTagApi()), REQUEST_TEE_SHOT);
        } else if (id == R.id.tagging_edit_putt_shot) {
            openShotPicker(1, session.getPuttShots(session.getSelectedHoleIndex()).size(), true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TEE_SHOT && resultCode == Activity.RESULT_OK && data != null) {
            ShotEditUtils.handleTeeShotResult(this, data);
        }
    }

    /**
     * The hole's putts on its green (ConfirmPuttsDialog): moved, added with a tap, dropped on the
     * bin, and the pin placed; OK saves them with the hole's shots.
     */
    @Override
    public void openShotPicker(int mode, int putts, boolean edit) {
        HolePolygons polygons = session.getCurrentHolePolygons();
        if (polygons == null || mapController == null) {
            return;
        }
        ConfirmPuttsDialog.Builder builder = new ConfirmPuttsDialog.Builder(this).addPin(mapController.getPinLocation()).addPolygons(polygons)
                .addPutts(session.getPuttShots(session.getSelectedHoleIndex())).addTaggingShots(session);
        if (dataStream != null) {
            builder.addAhs(dataStream);
        }
        builder.build().showDialog();
    }

    /**
     * The round menu over the map, for the course's holes and the device; its end page's chart and
     * the scorecard come from the round's scores.
     */
    private void openRoundMenu() {
        if (isMenuOpen || mapController == null || mapController.course == null) {
            return;
        }
        isMenuOpen = true;
        Bundle args = new Bundle();
        args.putString("golf_course_name", mapController.course.name);
        args.putInt("total_holes", mapController.course.hole_count);
        args.putParcelable("bluetooth_device", device);
        // what the menu's scorecard (ScorecardActivity's type 3) reads beside the scores
        args.putString("first_name", UserSession.getFirstName());
        args.putLong("date", System.currentTimeMillis());
        args.putBoolean("is_male", session.getGolfGender() == Enums.GolfGender.MALE);
        if (scorecard != null) {
            args.putParcelableArrayList("hole_index", scorecard.getHoleIndex());
            args.putLong("scorecard_id", scorecard.getId());
        }
        screen.restoreRoundMenu(args);
        screen.showRoundMenu();
        // the menu's views are there before its chart comes back to them
        getSupportFragmentManager().executePendingTransactions();
        if (scorecard != null) {
            screen.startEndRoundChart(scorecard.getScorecardItemsByGender(session.getGolfGender(), teeAttribute != null ? teeAttribute.getId() : 0), scorecard);
        }
    }

    /** Back closes the round menu's page, then the menu; else leaves the round screen. */
    @Override
    public void onBackPressed() {
        if (isMenuOpen) {
            screen.refreshRoundMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        handleButtonClick(v.getId(), v);
    }

    /** A target chosen on the lock screen: add a shot, the putts, or the next hole. */
    @Override
    public void onTrigger(View v, int target) {
        String label = ((GlowPadView) v).getTargetLabel(target);
        if (label == null) {
            return;
        }
        label = label.toLowerCase(java.util.Locale.US);
        if (label.contains("next")) {
            changeSelectedHole(HoleDirection.NEXT);
        } else if (label.contains("putt")) {
            openShotPicker(1, (int) session.getHoleIndexPutts(), false);
        } else if (label.contains("shot")) {
            tagShotFromWatch("");
        }
    }

    // region BluetoothBaseActivity

    @Override
    public void onDeviceConnected(BluetoothDevice connected) {
        currentDevice = connected;
        hasDevice = true;
    }

    @Override
    public void onDownloadProgress(int progress) {
    }

    @Override
    public void setLoadingState(boolean loading) {
        setTaggingRound(loading ? View.VISIBLE : View.GONE);
    }

    /** The classic device's replies go to its round's controller. */
    @Override
    public void onResponse(HashMap response, BluetoothDeviceUtil.CommandType commandType) {
        if (tagRound != null) {
            tagRound.dispatchCommand(response, commandType);
        }
    }

    /**
     * Tags from the device, each "tag$GPRMC..." (the classic reader's tag, or a medallion shot's
     * label with its club's user equipment id, or its tag id, in hex): a shot where the device's fix puts it, on the hole there, with the
     * tag as its identifier; saved, handed to the AMT tracking and drawn. Entries without a fix are
     * skipped.
     */
    @Override
    public void onTagReceived(LinkedHashMap tagData, int position, UUID uuid) {
        if (tagData == null || session == null || mapController == null) {
            return;
        }
        for (Object key : tagData.keySet()) {
            String label = String.valueOf(key);
            int split = label.indexOf('$');
            // the sentence keeps its own '$' ("7$GPRMC..." from the reader, "3e9$$GPRMC..." from a medallion)
            Location fix = split < 0 ? null : NmeaParser.parseSentence(label.substring(label.lastIndexOf('$')));
            if (fix != null && (fix.getLatitude() != 0 || fix.getLongitude() != 0)) {
                // a medallion's label gives its number in hex (RemyTaggingActivity), the shot takes it in decimal
                String tag = position > 0 ? String.valueOf(Long.parseLong(label.substring(0, split), 16)) : label.substring(0, split);
                String shotUuid = uuid != null ? uuid.toString() : UUID.randomUUID().toString();
                getBackgroundExecutor().execute(() -> addTaggedShot(tag, new LatLng(fix.getLatitude(), fix.getLongitude()), shotUuid, position));
            }
        }
    }

    private void addTaggedShot(String tag, LatLng location, String shotUuid, int position) {
        UpdateShotSave shot;
        try {
            shot = session.createNewShot(location, false, session.getSelectedHoleIndex(), "", true, "", tag, true, false, "", mapController);
        } catch (RuntimeException e) {
            Logger4.error(TAG, "Handled - addTaggedShot " + tag + ":" + e, e);
            return;
        }
        shot.uuid = shotUuid;
        // The medallion's labels come with a message kind; the classic reader's tags with none.
        shot.shot_source_bit_value = position > 0 ? Enums.SourceBitValue.REMY.value : Enums.SourceBitValue.LIVE.value;
        ShotListMap shots = session.loadShotsFromDb(session.getPlayGolfRoundId(), false, "addTaggedShot");
        shots.addShot(shot);
        session.saveShots(shots, RoundSessionManager.ShotSaveType.ADDING_SHOT);
        session.updateHoleCounts(shot.localHoleIndex);
        if (dataStream != null) {
            dataStream.addShot(shot);
        }
        runOnUiThread(() -> {
            mapController.refreshShotMarkers();
            updateRoundViews();
        });
    }

    // endregion

    /** The phone's fixes move the player on the map (the map takes them when its location source is the phone). */
    private final class PhoneFixes implements LocationUpdates.LocationListener {
        @Override
        public void onLocation(Location location) {
            updateUserLocation(location, "MOBILE", "");
            toggleLocation(true);
        }

        @Override
        public void onFailure(Exception e) {
            Logger4.w(TAG, "phone location: " + e);
        }
    }

    /** Round changes found by the AMT tracking: a new hole is shown, changed shots redrawn. */
    public final class RoundUpdates implements AmtRoundController.RoundListener {
        @Override
        public void onShotsAdded(java.util.List shots) {
            updateRoundViews();
        }

        @Override
        public void onShotsChanged(java.util.List added, java.util.List updated, java.util.List removed) {
            updateRoundViews();
        }

        @Override
        public void onHoleChanged(int holeNumber) {
            if (holeNumber != session.getCurrentHoleNumber()) {
                session.setSelectedHoleIndex(ShotListMap.packPair(holeNumber, 0));
                refreshHole();
            }
        }
    }

    /** What the classic device was last asked (the link's command in flight), and the file it is sending. */
    public static final class TagContext {
        private String fileName = "";

        public String getLastCommand() {
            return BluetoothFirmwareManager.getInstance().getFileCommand();
        }

        public void setLastCommand(String command) {
            BluetoothFirmwareManager.getInstance().setFileCommand(command);
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String name) {
            fileName = name;
        }
    }

    /** Sends a firmware file to the classic device. */
    public final class DeviceHelper {
        public void sendFirmware(String path, String command) {
            sendCommand(command + "," + path);
        }

        public void finishFirmwareUpdate() {
            firmwarePath = "";
            tagContext.setLastCommand("");
        }
    }

    /** The system bars over the round screen. */
    public final class NavigationBar {
        public void hideAll(boolean status, boolean navigation, boolean sticky) {
            View decor = getWindow().getDecorView();
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (!status) flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (!navigation) flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (sticky) flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decor.setSystemUiVisibility(flags);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
