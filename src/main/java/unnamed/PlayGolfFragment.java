/*
 * Runs the play-golf screen. It finds or loads a course and its scorecard, offers tee and
 * starting-hole pickers, tracks the selected device, and builds resumeIntent, which a
 * LocationHelper callback later starts as the round activity. Background-task callbacks write
 * shared fields (course, scorecardApi, clubTagApi, challenge, resumeIntent) and switch the start
 * button between loading and ready. Local broadcasts reach onBroadcast through PlayGolfReceiver.
 * The usual chain runs from a course to ScorecardCallback, then fetchPolygons, PolygonsCallback
 * and launchRound, and ends in LocationCallback2 with request code 9 or 10.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import kotlinx.coroutines.CoroutineDispatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.async.UserProfileAsync;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.ClubUsageData;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.Scorecard;
import org.melriria.game.data.model.ScorecardAPI;
import org.melriria.game.data.model.SpinnerObject;
import org.melriria.game.data.model.TeesAttribute;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.UserEquipmentClubTagAPI;
import org.melriria.game.data.model.UserTag;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.data.service.GetNearByGolfCourses;
import org.melriria.game.data.service.WeatherService;
import org.melriria.game.ui.CaddieOnBoardingActivity;
import org.melriria.game.ui.DataDroidActivity;
import org.melriria.game.ui.DeviceFileList;
import org.melriria.game.ui.MainActivity;
import org.melriria.game.ui.RemyTaggingActivity;
import org.melriria.game.ui.RoundSetUpActivity;
import org.melriria.game.ui.SpinnerActivity;
import org.melriria.game.ui.TagSetActivity;
import org.melriria.game.ui.TaggingActivity;
import org.melriria.game.ui.remy.marketing.RemyMarketingStaticBannerView;
import org.melriria.game.ui.remy.settings.DeviceSettingsActivity;
import org.melriria.game.views.FontTextView;
import org.melriria.game.views.MySwipeRefreshLayout;

public class PlayGolfFragment extends TrackedScreenFragment implements FilterToggleable, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = AppUtils.getClassName(PlayGolfFragment.class);

    /**
     * Same red as PRIMARY_COLOR but with an alpha byte of 0x80, so about half opaque. It tints the
     * start button while the button is disabled or loading.
     */
    public static final int DISABLED_COLOR = Color.parseColor("#80AF272F");
    public static final int PRIMARY_COLOR = Color.parseColor("#AF272F");

    public MySwipeRefreshLayout swipeRefreshMain;
    public MySwipeRefreshLayout swipeRefreshNoInternet;

    public RelativeLayout teeLayout;
    public RelativeLayout holeLayout;
    public ViewFlipper playgolfFlipper;

    public FrameLayout inviteContainer;

    public TextView teeValue;
    public TextView holeValue;
    public TextView headerView;
    public TextView courseNameView;
    public TextView dateView;
    public TextView summaryView;
    public TextView holesView;
    public TextView scoreView;
    public TextView locationStatusView;
    public TextView overlayStatusView;
    public TextView writeSettingsStatusView;
    public TextView bluetoothStatusView;

    public AppCompatButton startButton;
    public ProgressBar startProgress;
    public ImageView snapshotImage;
    public ProgressBar snapshotProgress;

    public View writeSettingsRow;
    public View bluetoothSettingsRow;
    public AppCompatButton caddieButton;
    public RelativeLayout caddieBannerLayout;
    public RemyMarketingStaticBannerView remyBanner;

    public View zeroMedallionLayout;
    public View oneMedallionLayout;

    /**
     * The device the screen treats as selected; null means a manual round or nothing chosen.
     * checkDeviceStillPaired, closeConnection and the disconnect broadcast can clear it. Each
     * change is followed by updateDeviceUi so both medallion layouts stay in step with it.
     */
    public BluetoothDevice bluetoothDevice;
    /**
     * Set from the no_device extra when the device picker returns without a device. While it is
     * true, connection broadcasts and registerDeviceListeners do not adopt a device on their own.
     */
    public boolean noDeviceFlag = false;
    /**
     * Set to true only when a connected device that ActionRepository knows is adopted from a
     * bluetooth_device_change broadcast. startRoundFromDevice resets it to false for a manual
     * round. It travels into the round intent and the polygons task parameters.
     */
    public boolean isServer = false;
    public MedallionDevice medallion;
    /**
     * Built by launchRound and started later by LocationCallback2 or by onActivityResult cases 9
     * and 10. While it is null, startRoundFromDevice treats the screen as still loading and only
     * shows a wait message.
     */
    public Intent resumeIntent;

    public DatabaseManager roundManager;
    public long userId;
    /**
     * Zero-based index of the starting hole from the hole picker. It is passed on as selectedHole
     * + 1, so 0 means hole 1.
     */
    public int selectedHole = 0;
    public NearByGolfCourse course;
    public ScorecardAPI scorecardApi;
    public UserEquipmentClubTagAPI clubTagApi;
    /**
     * Position in the tee picker. 0 is the generic men's or women's entry, and n is the scorecard
     * tee at list index n - 1. Every consumer subtracts one before it indexes the tee list.
     */
    public int teeIndex;
    /**
     * Non-null while an invite is being turned into a round. Nearby broadcasts and onRefresh do
     * nothing while it is set, and launchRound clears it after copying it into the intent.
     */
    public Challenge challenge;

    public MenuItem courseArchiveItem;
    public MenuItem searchItem;
    public Menu optionsMenu;

    public BluetoothController bluetoothManager;

    public final BluetoothFirmwareManager socketManager = BluetoothFirmwareManager.getInstance();
    public BluetoothDiscoveryFragment pendingDialog;

    public BroadcastReceiver firmwareReceiver;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. The 25-second cache fallback and the delayed club-count update run there.
     */
    public final Handler handler = new Handler();
    /**
     * The 25-second fallback posted by fetchNearByCourses. It is removed when a nearby broadcast
     * is processed and in onDestroy.
     */
    public Runnable retryRunnable;
    /**
     * The last nearby broadcast that was accepted. getData returns its "nearby" byte array.
     */
    public Intent pendingIntent = null;
    public LocationHelper locationHelper;

    /**
     * Timestamp extras of the last handled nearby and tab broadcasts. They are compared with
     * incoming broadcasts to drop repeats.
     */
    public long lastNearbyTime = 0L;
    public long lastTabTime = 0L;
    /**
     * Each dispatcher wraps its own single-thread executor. Course, equipment, scorecard and
     * polygon tasks share taskExecutor; the resume-round summary runs on refreshExecutor.
     */
    public final CoroutineDispatcher taskExecutor = BackgroundTask.wrapExecutor(Executors.newSingleThreadExecutor());
    public final CoroutineDispatcher refreshExecutor = BackgroundTask.wrapExecutor(Executors.newSingleThreadExecutor());

    /**
     * onPause sets it to true and onResume sets it to false, so true means the fragment is not
     * resumed. The refresh paths and nearby handling check it before doing work.
     */
    public boolean resumed = true;
    /**
     * Set when an invite is accepted with no round in progress. launchRound or
     * refreshPermissionStatus then starts location for request code 9 once permissions allow, and
     * clears the flag.
     */
    public boolean startRoundPending = false;
    /**
     * Set to true by a snapshot download tap and back to false when a progress broadcast reports
     * progress equal to max. onRefresh does nothing while it is true, and onResume skips the
     * permission refresh.
     */
    public boolean snapshotDownloading = false;
    /**
     * Set to true when a course is picked in search. PolygonsCallback and refreshData set it back
     * to false. While it is true, nearby broadcasts are skipped so they do not replace the chosen
     * course.
     */
    public boolean courseDownloading = false;

    public NearestCourseTask cacheCourseTask;
    /**
     * Qualified with the package name, so it names the package-level task class. The nested
     * NearbyCourseTask declared below is a different class and reads courses from nearby
     * broadcasts.
     */
    public unnamed.NearbyCourseTask scorecardTask;
    public NearbyCourseTask nearbyTask;
    public GetPolygonsTask polygonsTask;
    public OnResumeGameTask onResumeTask;
    public EquipmentDataTask equipmentTask;
    public AiDataFetchTask aiDataTask;
    public CaddieTask caddieTask;

    /**
     * Keeps only a weak reference to the fragment. It is registered in onViewCreated and
     * unregistered in onDestroy.
     */
    public final PlayGolfReceiver playGolfReceiver = new PlayGolfReceiver(this);

    public static PlayGolfFragment newInstance() {
        PlayGolfFragment fragment = new PlayGolfFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        roundManager = DatabaseManager.getInstance();
        userId = UserSession.getUserId();

        // Restores the device remembered by DeviceStateManager. If ActionRepository still holds a
        // MedallionDevice for that id, hasDevice is set and its BluetoothDevice becomes the
        // selected device before any view exists.
        MedallionDevice service = ActionRepository.findById(DeviceStateManager.getInstance().getMedId(), MedallionDevice.class);
        if (service != null) {
            roundManager.hasDevice = true;
            bluetoothDevice = service.getBluetoothDevice();
        }

        Analytics.GLOBAL_TRACKER.trackScreen("PlayGolf");
        AppUtils.trackScreen(getActivity(), "PlayGolf");

        try {
            Activity activity = getActivity();
            // No controller is created on an emulator or without an activity, so bluetoothManager
            // stays null in those cases.
            boolean isEmulator = MelriRiaApplication.isEmulator();
            if (activity != null && !isEmulator) {
                bluetoothManager = BluetoothConnectorProvider.create(activity.getApplicationContext());
            }
        } catch (BluetoothNotSupportException e) {
            // Bluetooth not supported on all hardware, it's okay
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because setupListeners and updateDeviceUi read the view fields
        // it fills.
        bindViews(view);
        setupListeners(view);

        // Draws the restored device first. If that device is BLE and has left the repository,
        // checkDeviceStillPaired clears it and redraws the empty state.
        updateDeviceUi(bluetoothDevice);
        checkDeviceStillPaired();

        playGolfReceiver.register();

        // Club tags load on every view creation. ClubDataCallback stores them in clubTagApi for
        // round intents and the medallion club count.
        equipmentTask = new EquipmentDataTask(userId, new ClubDataCallback(), "GetEquipmentDataAsync");
        equipmentTask.execute(taskExecutor);

        // When offline with no round in progress, the nearest cached course is loaded instead of
        // waiting for location and nearby broadcasts.
        if (!NetworkUtils.isConnected() && !roundManager.isGameOn()) {
            cacheCourseTask = new NearestCourseTask(new CourseCacheCallback(false), "GetCourseFromCacheAsync");
            cacheCourseTask.execute(taskExecutor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_golf, container, false);
    }

    @Override
    public void onPause() {
        resumed = true;
        // Removes the classic Bluetooth listener and cancels the AI and caddie tasks that a
        // snapshot tap may have started.
        ClassicBluetoothManager.getInstance().removeListener();
        if (aiDataTask != null) aiDataTask.cancel(true);
        if (caddieTask != null) caddieTask.cancel(true);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver so no broadcast reaches the views after destruction. Then it
        // stops location updates, cancels any task the fragment started and removes the pending
        // cache fallback.
        playGolfReceiver.unregister();
        if (locationHelper != null) {
            locationHelper.stop();
        }
        if (onResumeTask != null) onResumeTask.cancel(true);
        if (cacheCourseTask != null) cacheCourseTask.cancel(true);
        if (equipmentTask != null) equipmentTask.cancel(true);
        if (scorecardTask != null) scorecardTask.cancel(true);
        if (polygonsTask != null) polygonsTask.cancel(true);
        if (nearbyTask != null) nearbyTask.cancel(true);
        if (retryRunnable != null) handler.removeCallbacks(retryRunnable);
        if (locationHelper != null) {
            locationHelper.stop();
            locationHelper = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Device listeners and the firmware receiver are set up only off the emulator, when a
        // default adapter exists and is enabled. onStop unregisters both without checking these
        // conditions.
        boolean hasBluetooth = !MelriRiaApplication.isEmulator()
                && BluetoothAdapter.getDefaultAdapter() != null
                && BluetoothAdapter.getDefaultAdapter().isEnabled();
        if (hasBluetooth) {
            checkDeviceStillPaired();
            registerDeviceListeners(true);
            registerFirmwareReceiver(true);
        }
        if (remyBanner != null) {
            // Once the banner reports completion, updateCaddieBanner resizes the layout for the
            // campaign state the banner now knows.
            remyBanner.notifyComplete(() -> updateCaddieBanner());
        }
    }

    @Override
    public void onStop() {
        registerFirmwareReceiver(false);
        registerDeviceListeners(false);
        super.onStop();
    }

    @Override
    public void onResume() {
        resumed = false;
        super.onResume();

        if (roundManager == null) {
            roundManager = DatabaseManager.getInstance();
        }

        Logger4.debug(TAG, "onResume isGameOn:" + roundManager.isGameOn());
        Logger4.debug(TAG, "DEVICE CONNECTED:" + isDeviceConnected());

        // Devices exempt from write settings hide this row. refreshPermissionStatus skips the same
        // check for them, so the row and the permission result agree.
        if (ShotEditUtils.isWriteSettingsExempt(getActivity())) {
            writeSettingsRow.setVisibility(View.GONE);
        } else {
            writeSettingsRow.setVisibility(View.VISIBLE);
        }

        // With a round in progress, the summary loads on refreshExecutor, and ResumeRoundCallback
        // fills the resume card or clears the round. snapshotDownloading is reset first, so the
        // permission refresh below still runs.
        if (roundManager.isGameOn()) {
            snapshotDownloading = false;
            onResumeTask = new OnResumeGameTask(new ResumeRoundCallback(), "OnResumeGameOnAsync");
            onResumeTask.execute(refreshExecutor);
        }

        FragmentActivity activity = getActivity();
        // Casts the host to MainActivity so it can mirror the snapshot state; the fragment assumes
        // it is hosted there.
        if (activity != null) {
            ((MainActivity) activity).updateSnapshotInProgress(snapshotDownloading);
        }

        // During a snapshot download, the permission state and flipper page are left untouched.
        if (!snapshotDownloading) {
            refreshPermissionStatus();
        }
        updateCaddieBanner();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
        // hasRound is true when no round is in progress. Course archive and search are shown only
        // then, and updateMenuVisibility applies the same rule after a delete.
        boolean hasRound = !roundManager.isGameOn();
        courseArchiveItem = menu.findItem(R.id.course_archive);
        searchItem = menu.findItem(R.id.menu_search);
        if (courseArchiveItem != null) courseArchiveItem.setVisible(hasRound);
        if (searchItem != null) searchItem.setVisible(hasRound);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger4.debug(TAG, "onActivityResult requestCode:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Logger4.debug(TAG, "onActivityResult requestCode1:" + requestCode);
            // Request 1000 belongs to pendingDialog, which receives the result itself. A result
            // other than RESULT_OK for this code closes and forgets the dialog in the last branch.
            if (requestCode == 1000) {
                if (pendingDialog != null) {
                    pendingDialog.onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == 1001) {
                BluetoothDevice pickedDevice = data.getParcelableExtra("medallion_device");
                if (pickedDevice != null) {
                    bluetoothDevice = pickedDevice;
                    roundManager.hasDevice = true;
                    noDeviceFlag = false;
                    updateDeviceUi(pickedDevice);
                } else {
                    boolean noDevice = data.getBooleanExtra("no_device", false);
                    roundManager.hasDevice = false;
                    bluetoothDevice = null;
                    noDeviceFlag = noDevice;
                    updateDeviceUi(null);
                }
                // A BLE device missing from the repository is cleared, and the unbond dialog
                // explains why. Course data refresh only when no round is in progress.
                if (!checkDeviceStillPaired()) {
                    showUnbondDialog();
                }
                if (!roundManager.isGameOn()) {
                    refreshData();
                }
            } else {
                switch (requestCode) {
                    case 5: {
                        // Tee picker result. selected 0 keeps "<gender label> Tees". With tees [A,
                        // B, C], selected 2 shows "B Tees" from index 1. A selected value of 4
                        // fails 3 > 3 and falls back to the default label.
                        teeIndex = data.getIntExtra("selected", 0);
                        ArrayList<TeesAttribute> teesList = scorecardApi.getScorecardTeesAttribute();
                        String defaultLabel = getTeeLabel() + " Tees";
                        String label = teesList.size() > teeIndex - 1 && teeIndex > 0
                                ? teesList.get(teeIndex - 1).getTeeName() + " Tees"
                                : defaultLabel;
                        teeValue.setText(label);
                        break;
                    }
                    case 6:
                        // The hole picker returns a zero-based index, so selected 0 is shown as
                        // "Hole 1".
                        selectedHole = data.getIntExtra("selected", 0);
                        Logger4.debug(TAG, "onActivityResult requestCode2:" + requestCode + ", " + selectedHole);
                        holeValue.setText(String.format(Locale.US, "Hole %s", String.valueOf(selectedHole + 1)));
                        break;
                    case 7: {
                        // Search result: only the first course in the list is used. The TYPE extra
                        // is an ordinal into Enums.Search, and PolygonsCallback later uses it to
                        // decide whether to start the snapshot download itself.
                        ArrayList<Parcelable> courses = data.getParcelableArrayListExtra("org.melriria.game.COURSE");
                        Enums.Search search = Enums.Search.values()[data.getIntExtra("or.melriria.game.TYPE", 0)];
                        Golfcourse golfcourse = (Golfcourse) courses.get(0);
                        if (golfcourse == null) {
                            showDialog(getString(R.string.dialog_error_data_error_title), MessageType.ERROR);
                            return;
                        }
                        boolean isNearBy = golfcourse instanceof NearByGolfCourse;
                        Logger4.debug(TAG, "NearByGolfCourse: " + isNearBy + ", Course:" + golfcourse);
                        // Blocks nearby broadcasts from replacing this choice until
                        // PolygonsCallback receives a round master.
                        courseDownloading = true;
                        ArrayList<TeesAttribute> teesList = null;
                        if (isNearBy) {
                            course = (NearByGolfCourse) golfcourse;
                            if (course.scorecard != null) {
                                teesList = course.scorecard.getScorecardTeesAttribute();
                            }
                        }
                        // A NearByGolfCourse whose scorecard already has tees goes straight to
                        // fetchPolygons. Any other course is wrapped and its scorecard is fetched,
                        // and ScorecardCallback calls fetchPolygons afterwards.
                        if (teesList != null && !teesList.isEmpty()) {
                            scorecardApi = course.scorecard;
                            startButton.setEnabled(false);
                            startButton.setText("");
                            snapshotImage.setVisibility(View.GONE);
                            snapshotProgress.setVisibility(View.GONE);
                            startProgress.setVisibility(View.VISIBLE);
                            fetchPolygons(false, search);
                            resetTeeSelection();
                            headerView.setText(course.name.toUpperCase(Locale.getDefault()));
                            summaryView.setText(course.getFullAddress());
                        } else {
                            course = new NearByGolfCourse(golfcourse);
                            if (data.hasExtra("org.melriria.game.SCORECARD")) {
                                MyLongSparseArray scorecards = (MyLongSparseArray) data.getSerializableExtra("org.melriria.game.SCORECARD");
                                Scorecard scorecard = null;
                                for (int i = 0; i < scorecards.size() && scorecard == null; i++) {
                                    scorecard = (Scorecard) scorecards.get(scorecards.keyAt(i));
                                    if (scorecard != null && scorecard.golfcourse_id == course.id) {
                                        Date now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
                                        try {
                                            Date validEnd = scorecard.validtime_end_utc_timestamp.equals("infinity")
                                                    ? now : AppUtils.parseUtcDate(scorecard.validtime_end_utc_timestamp);
                                            if (validEnd.compareTo(now) >= 0) {
                                                continue;
                                            }
                                            Logger4.warn(TAG, "scorecard is expired:" + scorecard.validtime_end_utc_timestamp);
                                        } catch (ParseException e) {
                                            Logger4.error(TAG, "Handled - onActivityResult:" + e, e);
                                            continue;
                                        }
                                    }
                                    scorecard = null;
                                }
                                if (scorecardTask != null) scorecardTask.cancel(true);
                                scorecardTask = new unnamed.NearbyCourseTask(course, new ScorecardCallback(this, search), "GetScorecardAsync");
                                scorecardTask.execute(taskExecutor);
                            }
                            if (scorecardTask != null) scorecardTask.cancel(true);
                            scorecardTask = new unnamed.NearbyCourseTask(course, new ScorecardCallback(this, search), "GetScorecardAsync");
                            scorecardTask.execute(taskExecutor);
                        }
                        // Posted to the button's queue, so the loading look is applied after this
                        // result has been handled.
                        startButton.post(() -> showStartLoading());
                        break;
                    }
                    case 8: {
                        // Request 8 is the location-resolution code used by fetchNearByCourses. On
                        // success it starts the nearby service, as LocationCallback2.onGpsReady
                        // does when no resolution is needed.
                        Context activity = getActivity();
                        if (activity != null) {
                            activity.startService(new Intent(getActivity(), GetNearByGolfCourses.class));
                        }
                        break;
                    }
                    // Codes 9 and 10 repeat LocationCallback2.onGpsReady after a location
                    // resolution. Both start resumeIntent, switched to RemyTaggingActivity for a
                    // medallion; 10 also finishes the host activity.
                    case 9:
                        redirectToRemyTagging();
                        startActivity(resumeIntent);
                        break;
                    case 10: {
                        redirectToRemyTagging();
                        startActivity(resumeIntent);
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } else if (requestCode == 1000) {
            if (pendingDialog != null) {
                pendingDialog.dismiss();
            }
            pendingDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger4.debug(TAG, "onRequestPermissionsResult");

        // Request 5 is the location permission, and 0 in grantResults is PERMISSION_GRANTED.
        // Offline, it loads the cached course. Online, it starts a new equipment task only if none
        // is running, then looks for nearby courses.
        if (5 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                Logger4.debug(TAG, "onRequestPermissionsResult LOCATION GRANTED");
                refreshPermissionStatus();
                if (!NetworkUtils.isConnected()) {
                    if (cacheCourseTask != null) cacheCourseTask.cancel(true);
                    cacheCourseTask = new NearestCourseTask(new CourseCacheCallback(false), "GetCourseFromCacheAsync");
                    cacheCourseTask.execute(taskExecutor);
                } else if (getActivity() != null) {
                    if (equipmentTask == null || equipmentTask.getStatus() == TaskState.FINISHED) {
                        equipmentTask = new EquipmentDataTask(userId, new ClubDataCallback(), "GetEquipmentDataAsync");
                        equipmentTask.execute(taskExecutor);
                    }
                    fetchNearByCourses();
                }
            } else {
                Logger4.debug(TAG, "onRequestPermissionsResult LOCATION DENIED");
                // On denial, the user is told to enable location in settings if the system would
                // show a rationale. Otherwise the cached nearest course is loaded so the screen
                // still has data.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        shouldShowRequestPermissionRationale(PermissionType.LOCATION.toString())) {
                    DialogHelper.showSimpleInfo(getActivity(), "LOCATION", "Feature not available without location permission. Enable permission from device settings to start round");
                } else {
                    if (cacheCourseTask != null) cacheCourseTask.cancel(true);
                    cacheCourseTask = new NearestCourseTask(new CourseCacheCallback(false), "GetCourseFromCacheAsync");
                    cacheCourseTask.execute(taskExecutor);
                }
            }
        }

        // Request 12 is the Bluetooth pair asked for by requestBluetoothPermission. Once
        // BLUETOOTH_SCAN is granted on API 31 or later, the update check runs, the connection
        // singletons are created and the connection mode is read again.
        if (requestCode == 12) {
            refreshPermissionStatus();
            if (Build.VERSION.SDK_INT >= SdkVersionGate.ApiLevel.V31.getCode()
                    && ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH_SCAN") == 0) {
                MelriRiaApplication application = (MelriRiaApplication) getActivity().getApplicationContext();
                if (application != null) {
                    application.checkVersionUpdate();
                }
                MedallionConnectionKeeper.getInstance();
                BluetoothFirmwareManager.getInstance();
                ActionRepository.updateConnectionMode();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.play_golf, menu);
    }

    // ======================== Broadcast ========================

    public final void onBroadcast(Intent intent) {
        Logger4.debug(TAG, "NearbyCoursesBroadcast.onReceive:" + intent.getAction());
        // Dispatches the action of a broadcast delivered by PlayGolfReceiver; an intent without an
        // action is ignored.
        String intentAction = intent.getAction();
        if (intentAction == null) {
            return;
        }

        switch (intentAction) {
            case "org.melriria.action.NEARBY": {
                // A course picked in search takes priority, so nearby results are dropped until
                // its polygons have loaded.
                if (courseDownloading) {
                    Logger4.debug("Skipping Broadcast request", "isDownloadingSearchCourse");
                    break;
                }
                // Accepted only while resumed, with no challenge, and when last_time_action_nearby
                // is more than 100 ms past the last handled one. With a last time of 5000, 5080 is
                // skipped and 5120 is processed. The 25-second cache fallback is cancelled first.
                if (!resumed && intent.getLongExtra("last_time_action_nearby", 0L) - lastNearbyTime > 100L && challenge == null) {
                    if (retryRunnable != null) {
                        handler.removeCallbacks(retryRunnable);
                    }
                    pendingIntent = intent;
                    nearbyTask = new NearbyCourseTask(this);
                    nearbyTask.execute(taskExecutor, new Intent[]{intent});
                    lastNearbyTime = intent.getLongExtra("last_time_action_nearby", 0L);
                } else {
                    Logger4.debug("Skipping Broadcast request", intent.getAction());
                }
                break;
            }
            case "org.melriria.broadcast.NEARCOURSE":
                // Refreshes only when tab_last_time differs from the last one seen.
                // onDeleteRoundConfirmed sends the current time, so each delete causes one
                // refresh.
                if (lastTabTime != intent.getLongExtra("tab_last_time", 0L)) {
                    onRefresh();
                    lastTabTime = intent.getLongExtra("tab_last_time", 0L);
                } else {
                    Logger4.debug("Skipping Broadcast request", intent.getAction());
                }
                break;
            case "org.melriria.broadcast.playgolf.INVITE": {
                if (getActivity() != null && isAdded()) {
                    Challenge challenge = intent.getParcelableExtra("challenge");
                    User user = intent.getParcelableExtra("user");
                    NearByGolfCourse course = intent.getParcelableExtra("course");
                    boolean inviteAccepted = intent.getBooleanExtra("invite_accepted", false);
                    new StringBuilder().append("InviteBroadcast accepted:").append(inviteAccepted);
                    // The start button shows its loading state either way. An accepted invite goes
                    // straight to InviteCallback.onAccept.
                    startButton.post(() -> showStartLoadingState());
                    if (inviteAccepted) {
                        new InviteCallback().onAccept(challenge, course);
                        break;
                    } else {
                        // The flag is true while the invite container is hidden, so an invite that
                        // arrives while one is shown is dropped. Challenge, user and course must
                        // all be present.
                        final boolean isFragVisible = inviteContainer.getVisibility() == View.GONE;
                        if (isFragVisible && getView() != null && challenge != null && user != null && course != null) {
                            // The extras handed to InvitedFragment carry api set to false.
                            intent.putExtra("api", false);
                            final InvitedFragment fragment = InvitedFragment.newInstance(intent.getExtras());
                            try {
                                FragmentManager manager = getChildFragmentManager();
                                FragmentTransaction trans = manager.beginTransaction();
                                trans.add(R.id.fl_tagging_invited, fragment, "invited");
                                trans.commit();
                            } catch (Exception e) {
                                Logger4.error(TAG, "Handled - onReceive:" + e, e);
                            }
                            inviteContainer.setVisibility(View.VISIBLE);
                            // The close listener removes the fragment and hides the container. A
                            // declined invite restores the ready start button.
                            fragment.setListener(accepted -> closeInviteFragment(fragment, accepted));
                            fragment.setCallback(new InviteCallback());
                            fragment.onResume();
                        }
                    }
                }
                break;
            }
            case "medallion_connected_action":
            case "bonded_medallion_is_online_action": {
                // Any connection event unregisters the automatic connection listeners from
                // registerDeviceListeners. A device that is already selected is kept. Only an
                // empty slot adopts the broadcast device, and if that device is BLE and missing
                // from the repository, the unbond dialog appears.
                registerDeviceListeners(false);
                if (noDeviceFlag) {
                    return;
                }
                BluetoothDevice newDevice = intent.getParcelableExtra("bluetooth_device");
                if (bluetoothDevice == null) {
                    bluetoothDevice = newDevice;
                    if (!checkDeviceStillPaired()) {
                        showUnbondDialog();
                    }
                    updateDeviceUi(bluetoothDevice);
                }
                break;
            }
            case "paired_medallion_cleared_action":
                if (!checkDeviceStillPaired()) {
                    showUnbondDialog();
                }
                break;
            case "bluetooth_device_change": {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Connected: with no device and no opt-out, the device from BluetoothDeviceUtil is
                // adopted only if ActionRepository knows it. It is then written to the host's
                // intent as device and isServer, and the firmware socket callbacks are registered.
                if (intent.getBooleanExtra("isConnected", false)) {
                    if (bluetoothDevice == null && !noDeviceFlag) {
                        Logger4.debug(TAG, "setting device");
                        bluetoothDevice = BluetoothDeviceUtil.getDevice();
                        if (ActionRepository.isKnownDevice(bluetoothDevice, TAG)) {
                            isServer = true;
                            activity.getIntent().putExtra("isServer", isServer);
                            activity.getIntent().putExtra("device", bluetoothDevice);
                            socketManager.registerCallbacks();
                        } else {
                            bluetoothDevice = null;
                        }
                        updateDeviceUi(bluetoothDevice);
                    }
                } else {
                    if (bluetoothDevice != null && ActionRepository.findDevice(bluetoothDevice.getAddress(), BluetoothDeviceInfo.class) != null) {
                        bluetoothDevice = null;
                        updateDeviceUi(bluetoothDevice);
                    }
                }
                break;
            }
            case "org.melriria.broadcast.action.SNAPSHOT_PROGRESS": {
                // Without extras, progress and max stay 0, and 0 == 0 counts as complete. At 40 of
                // 100 the snapshot image is hidden. At 100 of 100 the downloaded icon shows, its
                // click listener is removed and snapshotDownloading is cleared.
                int progress = 0;
                int max = 0;
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    progress = bundle.getInt("progress");
                    max = bundle.getInt("max");
                }
                snapshotProgress.setMax(max);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    snapshotProgress.setProgress(progress, true);
                } else {
                    snapshotProgress.setProgress(progress);
                }
                if (progress == max) {
                    snapshotDownloading = false;
                    snapshotImage.setImageResource(R.drawable.ic_playgolf_downloaded);
                    snapshotImage.setVisibility(View.VISIBLE);
                    snapshotImage.setOnClickListener(null);
                } else {
                    snapshotImage.setVisibility(View.GONE);
                }
                break;
            }
            case "medallion_state_updated": {
                // Redraws both medallion layouts for the stored device. Nothing changes when no
                // device is selected or the repository has no entry for it.
                BaseDevice state = null;
                if (bluetoothDevice != null) {
                    state = ActionRepository.findDevice(bluetoothDevice.getAddress(), BaseDevice.class);
                }
                View view = getView();
                if (view != null && null != state) {
                    View backgroundZeroLayout = view.findViewById(R.id.zero_medallion_status_layout);
                    updateMedallionLayout(backgroundZeroLayout, state);
                    View backgroundOneLayout = view.findViewById(R.id.one_medallion_status_layout);
                    updateMedallionLayout(backgroundOneLayout, state);
                }
                break;
            }
            default:
                break;
        }
    }

    // ======================== Foreground ========================

    @Override
    public void onRefresh() {
        Logger4.debug(TAG, "onRefresh");
        // Does nothing during a snapshot download, a round in progress or an invite being handled.
        // While resumed is false, data refresh at once. Otherwise RefreshHandler waits for the
        // fragment to come back.
        if (!snapshotDownloading && (roundManager == null || !roundManager.isGameOn()) && challenge == null) {
            if (!resumed) {
                refreshData();
            } else {
                new RefreshHandler(this).scheduleTick();
            }
        }
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    public void onRefreshRequested() {
        onRefresh();
    }

    @Override
    public byte[] getData() {
        // Returns the nearby payload of the last accepted nearby broadcast, or null before any has
        // arrived.
        if (pendingIntent != null) {
            return pendingIntent.getByteArrayExtra("nearby");
        }
        return null;
    }

    @Override
    public boolean supportsBackNavigation() {
        return false;
    }

    // ======================== Private Helpers ========================

    public final void bindViews(View view) {
        inviteContainer = view.findViewById(R.id.fl_tagging_invited);
        // Both swipe layouts report to onRefresh. Each refresh path stops the spinners of both,
        // whichever page is showing.
        swipeRefreshMain = view.findViewById(R.id.swp_playgolf);
        swipeRefreshMain.setOnRefreshListener(this);
        swipeRefreshMain.setColorSchemeResources(R.color.american_red);

        swipeRefreshNoInternet = view.findViewById(R.id.swp_playgolf_no_internet);
        swipeRefreshNoInternet.setOnRefreshListener(this);
        swipeRefreshNoInternet.setColorSchemeResources(R.color.american_red);

        teeLayout = view.findViewById(R.id.rl_playgolf_one);
        holeLayout = view.findViewById(R.id.rl_playgolf_two);
        playgolfFlipper = view.findViewById(R.id.playgolf_flipper);
        teeValue = view.findViewById(R.id.txt_playgolf_tee_value);
        holeValue = view.findViewById(R.id.txt_playgolf_hole_value);
        headerView = view.findViewById(R.id.txt_playgolf_header);
        summaryView = view.findViewById(R.id.txt_playgolf_summary);
        courseNameView = view.findViewById(R.id.txt_playgolf_coursename);
        dateView = view.findViewById(R.id.txt_playgolf_date);
        holesView = view.findViewById(R.id.txt_sign_round_holes);
        scoreView = view.findViewById(R.id.txt_sign_round_score);
        locationStatusView = view.findViewById(R.id.txt_playgolf_location);
        overlayStatusView = view.findViewById(R.id.txt_playgolf_draw_over_other_apps);
        writeSettingsStatusView = view.findViewById(R.id.txt_playgolf_write_settings);
        bluetoothStatusView = view.findViewById(R.id.txt_playgolf_bluetooth_settings);
        startButton = view.findViewById(R.id.btn_start_round);
        // The start button starts with the DISABLED_COLOR tint. setStartButtonReady and
        // PolygonsCallback switch it to PRIMARY_COLOR when a round can start.
        final ColorStateList disabledTintList = new ColorStateList(new int[][]{new int[]{0}}, new int[]{DISABLED_COLOR});
        setButtonTint(startButton, disabledTintList);
        startProgress = view.findViewById(R.id.pgrbar_playgolf_btn);
        snapshotImage = view.findViewById(R.id.img_playgolf_snapshot);
        snapshotProgress = view.findViewById(R.id.pb_snapshot);
        writeSettingsRow = view.findViewById(R.id.ll_playgolf_writte_settings);
        bluetoothSettingsRow = view.findViewById(R.id.ll_playgolf_bluetooth_settings);
        caddieButton = view.findViewById(R.id.btn_play_golf_try_caddie);
        caddieBannerLayout = view.findViewById(R.id.rl_playgolf_image);

        zeroMedallionLayout = view.findViewById(R.id.zero_medallion_status_layout);
        oneMedallionLayout = view.findViewById(R.id.one_medallion_status_layout);

        // Both status layouts contain the same inner layout, so each gets the same title.
        TextView zeroTitle = zeroMedallionLayout.findViewById(R.id.title);
        zeroTitle.setText(R.string.title_choice_device);
        TextView oneTitle = oneMedallionLayout.findViewById(R.id.title);
        oneTitle.setText(R.string.title_choice_device);

        remyBanner = view.findViewById(R.id.remy_marketing_static_banner);
    }

    public final void setupListeners(View view) {
        Logger4.debug(TAG, "setupEventListener");
        // Both medallion layouts get the same handlers. Tapping the device info opens its
        // settings, and tapping the empty slot opens pairing.
        View.OnClickListener onDeviceSet = v -> openDeviceSettings(v);
        zeroMedallionLayout.findViewById(R.id.medallion_info_item_layout).setOnClickListener(onDeviceSet);
        oneMedallionLayout.findViewById(R.id.medallion_info_item_layout).setOnClickListener(onDeviceSet);

        View.OnClickListener onSelectDevice = v -> openPairingSettings(v);
        zeroMedallionLayout.findViewById(R.id.medallion_absent_layout).setOnClickListener(onSelectDevice);
        oneMedallionLayout.findViewById(R.id.medallion_absent_layout).setOnClickListener(onSelectDevice);

        teeLayout.setOnClickListener(v -> onTeeClicked(v));

        holeLayout.setOnClickListener(v -> onHoleClicked(v));

        startButton.setOnClickListener(v -> onStartClicked(v));

        // After a round delete, setupListeners runs again with the root view, so each lookup here
        // must also resolve from the root.
        view.findViewById(R.id.btnResumeRound).setOnClickListener(v -> onResumeRoundClicked(v));

        view.findViewById(R.id.btnDeleteRound).setOnClickListener(v -> confirmDeleteRound(v));

        view.findViewById(R.id.ll_playgolf_location).setOnClickListener(v -> requestLocationPermission(v));

        view.findViewById(R.id.ll_playgolf_draw_over_other_apps).setOnClickListener(v -> requestOverlayPermission(v));

        writeSettingsRow.setOnClickListener(v -> requestWriteSettings(v));

        bluetoothSettingsRow.setOnClickListener(v -> requestBluetoothPermission(v));

        caddieButton.setOnClickListener(v -> openCaddieOnboarding(v));
    }

    public static void setButtonTint(Button button, ColorStateList tintList) {
        // On API 21 exactly, an AppCompatButton is tinted through its support setter; every other
        // case goes through ViewCompat.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && button instanceof AppCompatButton) {
            ((AppCompatButton) button).setSupportBackgroundTintList(tintList);
        } else {
            androidx.core.view.ViewCompat.setBackgroundTintList(button, tintList);
        }
    }

    private void setStartButtonReady() {
        startProgress.setVisibility(View.GONE);
        startButton.setEnabled(true);
        startButton.setText(getString(R.string.next));
        snapshotImage.setVisibility(View.VISIBLE);
        // Without a course, id 0 is checked for offline tiles. With tiles the icon shows as
        // downloaded and does nothing on tap; otherwise a tap starts the download.
        long courseId = course != null ? course.id : 0L;
        if (ShotEditUtils.hasOfflineMapTiles(courseId)) {
            snapshotImage.setImageResource(R.drawable.ic_playgolf_downloaded);
            snapshotImage.setOnClickListener(null);
        } else {
            snapshotImage.setImageResource(R.drawable.ic_playgolf_snapshot);
            snapshotImage.setOnClickListener(new SnapshotDownloadListener(Enums.Search.PLAY_GOLF));
        }
        final ColorStateList primaryTintList = new ColorStateList(new int[][]{new int[]{0}}, new int[]{PRIMARY_COLOR});
        setButtonTint(startButton, primaryTintList);
    }

    private void closeInviteFragment(InvitedFragment fragment, boolean accepted) {
        if (inviteContainer != null) {
            inviteContainer.setVisibility(View.GONE);
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.remove(fragment);
        // A failed commit, for example after the state was saved, is logged and the flow
        // continues.
        try {
            trans.commit();
        } catch (Exception ex) {
            Logger4.error(TAG, "Handled - onClose:" + ex, ex);
        }
        if (!accepted) {
            startButton.post(() -> setStartButtonReady());
        }
    }

    /**
     * Helper adapter class to capture invite events.
     */
    public class InviteCallback implements InvitedFragment.InviteCallback {
        public InviteCallback() {
        }

        @Override
        public void onAccept(Challenge challenge, NearByGolfCourse course) {
            // With a round on the same course, the active round master takes the challenge id and
            // game type, and the round restarts through startRoundWithNewCourse. A different
            // course needs confirmation first. With no round, the scorecard is fetched, and
            // startRoundPending makes the chain end in a launch.
            if (roundManager.isGameOn()) {
                Golfcourse inProgressCourse = roundManager.getCourse();
                if (inProgressCourse != null && inProgressCourse.id == course.id) {
                    PlayGolfFragment.this.course = course;
                    PlayGolfFragment.this.challenge = challenge;
                    RoundMaster master = roundManager.getActiveRoundMaster();
                    if (master != null) {
                        master.setChallengeId(challenge.id);
                        master.setGameType(GameType.fromName(challenge.attribute_value.game_type));
                        roundManager.updateRoundMaster(master);
                    }
                    startRoundWithNewCourse(PlayGolfFragment.this.course);
                } else {
                    DialogHelper.showOkCancel(getActivity(),
                            getString(R.string.warning),
                            getString(R.string.live_leaderboard_different_course_current_round),
                            getString(R.string.dialog_cancel),
                            getString(R.string.string_continue),
                            v -> onCourseConfirmed(course, challenge, v));
                }
            } else {
                PlayGolfFragment.this.course = course;
                PlayGolfFragment.this.challenge = challenge;
                startRoundPending = true;
                if (scorecardTask != null) scorecardTask.cancel(true);
                scorecardTask = new unnamed.NearbyCourseTask(PlayGolfFragment.this.course, new ScorecardCallback(PlayGolfFragment.this, Enums.Search.PLAY_GOLF), "GetScorecardAsync");
                scorecardTask.execute(taskExecutor);
            }
        }

        private void onCourseConfirmed(NearByGolfCourse course, Challenge challenge, View v) {
            // Only btnOK applies the challenge and restarts on the new course; any other button
            // leaves the current round as it is.
            if (v.getId() == R.id.btnOK) {
                PlayGolfFragment.this.course = course;
                PlayGolfFragment.this.challenge = challenge;
                RoundMaster master = roundManager.getActiveRoundMaster();
                if (master != null) {
                    master.setChallengeId(challenge.id);
                    master.setGameType(GameType.fromName(challenge.attribute_value.game_type));
                    roundManager.updateRoundMaster(master);
                }
                startRoundWithNewCourse(PlayGolfFragment.this.course);
            } else {
                v.getId();
            }
        }

        @Override
        public void onFailure(String error) {
            // Failures may arrive off the main thread, so the error dialog is posted through
            // runOnUiThread.
            runOnUiThread(() -> showError(error));
        }

        private void showError(String error) {
            DialogHelper.showSimpleInfo(getActivity(), "Error!!!", error);
        }
    }

    public final void showTeeBoxPicker() {
        if (scorecardApi != null) {
            Intent intent = new Intent(getActivity(), SpinnerActivity.class);
            intent.putExtra("header", "Select Teebox");
            intent.putExtra("selected", teeIndex);
            // The array has one slot more than there are tees. With 3 tees it holds 4 items: slot
            // 0 is the gender label, and slots 1 to 3 are tees 0 to 2. This matches the teeIndex -
            // 1 rule.
            final SpinnerObject[] spinnerObjects = new SpinnerObject[scorecardApi.getScorecardTeesAttribute().size() + 1];
            spinnerObjects[0] = new SpinnerObject(SpinnerObject.Type.ITEM, 0, getTeeLabel(), "");
            for (int index = 1; index < spinnerObjects.length; index++)
                createTeeItem(spinnerObjects, index, scorecardApi.getScorecardTeesAttribute().get(index - 1));

            intent.putExtra("org.melriria.game.spinner_object", spinnerObjects);
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivityForResult(intent, 5);
                activity.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_dummy);
            }
        } else {
            // Without a scorecard the tee list is unknown, so the user is asked to wait.
            showDialog("Please wait loading golfcourse...", MessageType.INFO);
        }
    }

    public final void pickStartingHole() {
        if (course != null) {
            Intent intent = new Intent(getActivity(), SpinnerActivity.class);
            intent.putExtra("header", "Select Starting Hole");
            intent.putExtra("selected", selectedHole);
            // One item per hole with zero-based ids; an 18-hole course gives ids 0 to 17 labelled
            // "Hole 1" to "Hole 18".
            SpinnerObject[] spinnerObjects = new SpinnerObject[course.hole_count];
            for (int i = 0; i < spinnerObjects.length; i++) {
                spinnerObjects[i] = new SpinnerObject(SpinnerObject.Type.ITEM, i, "Hole " + (i + 1), "");
            }
            intent.putExtra("org.melriria.game.spinner_object", spinnerObjects);
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivityForResult(intent, 6);
                activity.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_dummy);
            }
        }
    }

    public final void showUnbondDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Needs a DataDroidActivity host for its lifecycle subject. The dialog dismisses itself,
        // and its dismiss listener does nothing.
        DialogBuilder.create(activity, ((DataDroidActivity) activity).getLifecycleSubject())
                .showFailure()
                .setTitle(getString(R.string.title_paired_medallion_not_bonded))
                .setMessage(new ClubNameFormatter(getContext(),
                        getString(R.string.message_medallion_will_be_cleared))
                        .styled()
                        .build())
                .setOnDismissListener(PlayGolfFragment::onDialogDismissed)
                .setAutoDismiss(true)
                .build()
                .show();
    }

    // ======================== Round Operations ========================

    public final void startRoundFromDevice() {
        // resumeIntent exists only after launchRound has prepared a course, so a tap before that
        // shows the wait message.
        if (resumeIntent != null) {
            boolean startRoundEnabled = !isRoundBlocked();
            if (!startRoundEnabled) {
                return;
            }

            // No device means a manual round. The global device is cleared and isServer is reset
            // to false.
            if (bluetoothDevice == null) {
                String message = "cid(" + course.id + ")::uid(" + userId + ")";
                Analytics.GLOBAL_TRACKER.trackEvent("MANUAL ROUND", "STARTED", message);
                BluetoothDeviceUtil.setDevice(null);
                isServer = false;
            } else {
                // With a device, Bluetooth must be on; the enable request is shown and the tap is
                // dropped, so the user has to tap again.
                if (!BluetoothController.getInstance().isEnabled()) {
                    ClassicBluetoothManager.getInstance().requestEnableBluetooth(getActivity());
                    return;
                }

                if (TagSetActivity.isTagSetEnabled()) {
                    if (!ShotEditUtils.isNfcEnabled()) {
                        Logger4.info(TAG, "NFC user and NFC is turn off");
                        showDialogResId(R.string.message_nfc_turn_off, MessageType.ERROR);
                        return;
                    }
                }
                // The device type decides the analytics label in this order: pro or Kzn tag,
                // DeviceLookup entry, then BluetoothDeviceInfo. A device matching none of them
                // stops the start with an error.
                medallion = TagUtils.findTagByName(bluetoothDevice.getAddress());
                if (TagUtils.isProDeviceTag(medallion) || TagUtils.isKznDeviceTag(medallion)) {
                    // The promo onboarding is shown on the first start with such a tag and stops
                    // that attempt. The preference flag then lets every later tap go through.
                    if (!PreferenceStore.getInstance().getBoolean("promo_code", false)) {
                        Analytics.GLOBAL_TRACKER.trackEvent("PROMO CODE", "START_ROUND", "shown");
                        PreferenceStore.getInstance().edit().putBoolean("promo_code", true).apply();
                        DialogHelper.showPromoCodeOnboarding(getActivity(), v -> { }, ((MainActivity) getActivity()).getLifecycleSubject());
                        return;
                    }

                    String message = "cid(" + course.id + ")::uid(" + userId + ")";
                    Analytics.GLOBAL_TRACKER.trackEvent("REMY ROUND", "STARTED", message);
                } else if (DeviceLookup.findDevice(bluetoothDevice.getAddress()) != null) {
                    String message = "cid(" + course.id + ")::uid(" + userId + ")";
                    Analytics.GLOBAL_TRACKER.trackEvent("LIVE_2 ROUND", "STARTED", message);
                } else if (BluetoothDeviceInfo.findByAddress(bluetoothDevice.getAddress()) != null) {
                    String message = "cid(" + course.id + ")::uid(" + userId + ")";
                    Analytics.GLOBAL_TRACKER.trackEvent("LIVE ROUND", "STARTED", message);
                    BluetoothDeviceUtil.setDevice(bluetoothDevice);
                } else {
                    String message = "cid(" + course.id + ")::uid(" + userId + ")";
                    Analytics.GLOBAL_TRACKER.trackEvent("DEVICE ROUND", "PAIRED DEVICE NOT FOUND", message);
                    showDialogResId(R.string.message_paired_device_not_found, MessageType.ERROR);
                    return;
                }
            }
            resumeIntent.putExtra("club_data", (Parcelable) clubTagApi);
            resumeIntent.putExtra("course_id", course.id);
            resumeIntent.putExtra("hole_no", selectedHole + 1);
            ArrayList<TeesAttribute> teesList = scorecardApi.getScorecardTeesAttribute();
            TeesAttribute tees = null;
            // Converts the picker position into a list index. teeIndex 0 gives -1, so no tee is
            // set on roundManager and an empty TeesAttribute is sent. teeIndex 2 selects list
            // index 1.
            if ((teeIndex - 1) >= 0 && (teeIndex - 1) < teesList.size()) {
                tees = teesList.get(teeIndex - 1);
                roundManager.setTeeIndex(teeIndex - 1); //'-1' because index '0' for tees means 'Tees'
            }
            if (tees == null) {
                tees = new TeesAttribute();
            }
            resumeIntent.putExtra("scorecard", (Parcelable) tees);
            resumeIntent.putExtra("device", bluetoothDevice);
            resumeIntent.putExtra("isServer", isServer);

            long roundId = resumeIntent.getLongExtra("round_id", 0L);
            Logger4.debug(TAG, "onClick roundId:" + roundId);
            // Every other round master that is unfinished and not a sync round is marked finished,
            // so only this round stays active.
            RoundMaster[] roundMastersArray = roundManager.getRoundMasters(UserSession.getUserId()).getRoundMasterCollection().values().toArray(new RoundMaster[0]);
            Streams.ofArray(roundMastersArray)
                    .filter(item -> isOtherActiveRound(roundId, item))
                    .forEach(item -> finishStaleRound(item));

            challenge = null;

            // Code 9 only starts the round activity; code 10 also finishes the host activity once
            // location is ready.
            int requestCode = isLlbEnabled() ? 9 : 10;
            if (locationHelper != null) {
                locationHelper.stop();
            }

            FragmentActivity activity = getActivity();
            if (activity != null) {
                locationHelper = new LocationHelper(activity, new LocationCallback2(this, requestCode));
                locationHelper.start();
            }

            runOnUiThread(() -> showRoundCard());
        } else {
            showDialog("Please wait loading data", MessageType.ERROR);
        }
    }

    /**
     * Restarts the current round's id, scorecard, current hole and tee box on the given course.
     * fromDevice true routes through RoundSetUpActivity and the permission check.
     */
    public final void startRoundWithNewCourse(NearByGolfCourse course) {
        ScorecardAPI scoreCardApi = roundManager.getScorecardApi();
        long roundId = roundManager.getRoundId();
        int holeNumber = roundManager.getCurrentHole();
        int teeIndex = roundManager.getTeeBox();
        launchRound(roundId, scoreCardApi, course, holeNumber, teeIndex, true, true);
    }

    /**
     * Resumes the stored round from its starting hole. Outside a pending invite, it launches
     * TaggingActivity through location code 10.
     */
    public final void startCurrentRound() {
        ScorecardAPI scoreCardApi = roundManager.getScorecardApi();
        NearByGolfCourse course = roundManager.getCourse();
        long roundId = roundManager.getRoundId();
        int holeNumber = roundManager.getStartingHole();
        int teeIndex = roundManager.getTeeBox();
        launchRound(roundId, scoreCardApi, course, holeNumber, teeIndex, true, false);
    }

    public final void launchRound(long roundId, ScorecardAPI scoreCardApi, NearByGolfCourse course,
                                  int holeNumber, int teeIndex, boolean checkLocationPolygons, boolean fromDevice) {
        if (course == null) {
            return;
        }
        Logger4.debug(TAG, "playGolfRoundID:" + roundId);
        // The setup activity is used when the preference is on, for a device restart, or for a
        // pending invite; otherwise the round goes straight to TaggingActivity.
        if (isLlbEnabled() || fromDevice || startRoundPending) {
            resumeIntent = RoundSetUpActivity.createIntent(getActivity());
        } else {
            if (getContext() != null) {
                resumeIntent = new Intent(getActivity(), TaggingActivity.class);
            }
        }
        resumeIntent.putExtra("club_data", (Parcelable) clubTagApi);
        resumeIntent.putExtra("hole_no", holeNumber);
        resumeIntent.putExtra("round_id", roundId);
        resumeIntent.putExtra("user_id", userId);
        resumeIntent.putExtra("course", (Parcelable) course);
        resumeIntent.putExtra("tee_box", teeIndex);
        ArrayList<TeesAttribute> teesList = scoreCardApi != null ? scoreCardApi.getScorecardTeesAttribute() : null;
        TeesAttribute tees = null;
        // Unlike the picker's teeIndex, teeIndex here is used directly as a list index. Only a
        // value of 0 or more and inside the list selects a tee; anything else sends an empty
        // TeesAttribute.
        if (teesList != null && teeIndex >= 0 && teeIndex < teesList.size()) {
            tees = teesList.get(teeIndex);
            roundManager.setTeeIndex(teeIndex);
        }
        if (tees == null) {
            tees = new TeesAttribute();
        }
        resumeIntent.putExtra("scorecard", (Parcelable) tees);
        // BLE when ActionRepository reports a BLE device, NONE with no device, and CLASSIC for any
        // other device.
        resumeIntent.putExtra("med_state", ActionRepository.isBleDevice(this.bluetoothDevice) ? ConnectionManager.ConnectionMode.BLE : this.bluetoothDevice == null ? ConnectionManager.ConnectionMode.NONE : ConnectionManager.ConnectionMode.CLASSIC);
        // The device goes into the intent only while it is connected; otherwise the global device
        // is cleared and the round runs without it.
        if (bluetoothDevice != null && isDeviceConnected()) {
            resumeIntent.putExtra("device", bluetoothDevice);
            resumeIntent.putExtra("isServer", isServer);
        } else {
            BluetoothDeviceUtil.setDevice(null);
        }
        // The challenge is handed over once and cleared. refreshPermissionStatus is then posted to
        // the UI thread so the flipper moves off the challenge path.
        if (challenge != null) {
            resumeIntent.putExtra("challenge", (Parcelable) challenge);
            challenge = null;
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> refreshPermissionStatus());
            }
        }

        // The resume path forces TaggingActivity and code 10. The device and invite paths wait for
        // refreshPermissionStatus and use code 9. A polygons result with neither flag only
        // prepares resumeIntent for the start button.
        if (checkLocationPolygons && !fromDevice && !startRoundPending) {
            resumeIntent.setClass(getActivity(), TaggingActivity.class);
            if (locationHelper != null) {
                locationHelper.stop();
            }
            locationHelper = new LocationHelper(getActivity(), new LocationCallback2(this, 10)).start();
        } else if (fromDevice || startRoundPending) {
            if (refreshPermissionStatus()) {
                if (locationHelper != null) {
                    locationHelper.stop();
                }
                locationHelper = new LocationHelper(getActivity(), new LocationCallback2(this, 9)).start();
                startRoundPending = false;
            }
        }
    }

    private void onResumeRoundClicked(View view) {
        boolean startRoundEnabled = !isRoundBlocked();
        if (!startRoundEnabled) {
            return;
        }

        // With a remembered device, resuming needs Bluetooth on and the device connected. Manual
        // rounds skip both checks.
        if (roundManager.hasDevice) {
            if (!bluetoothManager.isEnabled()) {
                ClassicBluetoothManager.getInstance().requestEnableBluetooth(getActivity());
                return;
            }

            if (!isDeviceConnected()) {
                showDialog("Please Connect Device to resume round", MessageType.ERROR);
                return;
            }
        }
        startCurrentRound();
        Analytics.GLOBAL_TRACKER.trackEvent("GAME GOLF", "CLICK", "RESUME ROUND");

        // The start-round page is shown again after the round activity has been launched.
        playgolfFlipper.setDisplayedChild(0);
    }

    private void finishStaleRound(RoundMaster master) {
        // finish every other unfinished round besides the current one
        master.setFinished(true);
        roundManager.updateRoundMaster(master);
        Logger4.debug(TAG, "UPDATE old round to be finished to avoid trouble:" + master.getPlayGolfRoundId());
    }

    // ======================== Device Management ========================

    public final boolean checkDeviceStillPaired() {
        // Returns false only when a BLE device is selected but missing from the repository; that
        // device is then cleared and the UI redrawn. A null device or a non-BLE device returns
        // true.
        if (this.bluetoothDevice != null) {
            BaseDevice baseDevice = ActionRepository.findDevice(this.bluetoothDevice.getAddress(), BaseDevice.class);
            if (baseDevice == null) {
                if (ActionRepository.isBleDevice(this.bluetoothDevice)) {
                    this.bluetoothDevice = null;
                    updateDeviceUi(this.bluetoothDevice);
                    return false;
                }
            }
        }
        return true;
    }

    public final boolean isDeviceConnected() {
        // Needs an attached activity and a selected device. Either the controller's link or the
        // firmware socket counts as connected.
        return getActivity() != null && bluetoothDevice != null && (BluetoothController.getInstance().isConnected(bluetoothDevice) || socketManager.isConnected());
    }

    public final void terminateSocket() {
        Logger4.debug(TAG, "terminateSocket");
        // The socket is closed and, even if close throws, closeSocket still runs in the finally
        // block, so the manager's reference is always released.
        if (socketManager.getSocket() != null) {
            try {
                Logger4.debug(TAG, "closingSocket");
                socketManager.getSocket().close();
            } catch (IOException ioException) {
                Logger4.error(TAG, "Handled - terminateSocket, closingSocket error:" + ioException, ioException);
            } finally {
                socketManager.closeSocket();
            }
        }
    }

    public final void closeConnection() {
        Logger4.debug(TAG, "closeConnectionFinally");
        // Shuts down in order: the client helper for this UUID if connected, then the firmware
        // socket, then the classic session. Each step logs its own failure without stopping the
        // rest, and the device is cleared last.
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        BluetoothClientHelper mClientHelper = BluetoothClientHelper.getInstance(uuid, 1);
        if (mClientHelper != null) {
            try {
                if (mClientHelper.isConnected()) {
                    mClientHelper.close();
                }
            } catch (Exception ex) {
                Logger4.error(TAG, "Handled - closeConnectionFinally mClientHelper.close():" + ex, ex);
            }
        }

        terminateSocket();
        try {
            ClassicBluetoothManager.getInstance().endSession();
        } catch (Exception ex) {
            Logger4.error(TAG, "Handled - closeConnectionFinally LocalBluetoothManage.endSession():" + ex, ex);
        }
        bluetoothDevice = null;
    }

    public final void registerFirmwareReceiver(boolean reg) {
        FragmentActivity activity = getActivity();
        if (reg) {
            // A new receiver is made on each start. It reacts only to firmware notices whose
            // device_mac_address matches the selected device.
            firmwareReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (bluetoothDevice != null && bluetoothDevice.getAddress().equals(intent.getStringExtra("device_mac_address"))) {
                        isRoundBlocked();
                    }
                }
            };

            if (activity != null) {
                IntentFilter intentFilter = new IntentFilter("new_remy_firmware_available");
                LocalBroadcastManager.getInstance(activity).registerReceiver(firmwareReceiver, intentFilter);
            }
        } else {
            if (activity != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(firmwareReceiver);
            }
            firmwareReceiver = null;
        }
    }

    public final void registerDeviceListeners(boolean reg) {
        if (reg) {
            // Connection listening starts only with no device and no opt-out. In BLE mode a forced
            // connect is also begun, and a later connection broadcast removes both again.
            if (bluetoothDevice == null && !noDeviceFlag) {
                ConnectionManager.ConnectionMode connectionMode = ActionRepository.getConnectionMode();
                switch (connectionMode) {
                    case BLE: {
                        MedallionConnectionKeeper.getInstance().connectForced(null, false, true, this);
                        break;
                    }
                    default:
                        break;
                }
                ConnectionManager.getInstance().addListener(connectionMode, this);
            }
        } else {
            MedallionConnectionKeeper.getInstance().queueRemoveConnection(this);
            ConnectionManager.getInstance().removeListener(this);
        }
    }

    // ======================== UI Helpers ========================

    public final String getTeeLabel() {
        // MALE gives the men's label; any other value, including null, gives the women's label.
        int gender = roundManager.getGolfGender() == Enums.GolfGender.MALE ? 1 : 2;
        return gender == 1 ? getString(R.string.mens_tee) : getString(R.string.womens_tee);
    }

    public final void resetTeeSelection() {
        if (getActivity() != null && isAdded()) {
            // Resets to picker position 0 and shows the gender label. It is skipped when the
            // fragment is detached.
            teeIndex = 0;
            teeValue.setText(String.format(Locale.US, "%s Tees", getTeeLabel()));
        }
    }

    public final void updateMedallionLayout(View view, BaseDevice device) {
        // Without a device, the empty slot prompts to choose one and the info block is hidden.
        // With a device, it shows id, type icon and name, battery and club count.
        if (device == null) {
            TextView choiceTitle = view.findViewById(R.id.medallion_absent_layout).findViewById(R.id.title);
            choiceTitle.setText(R.string.choose_device);
            view.findViewById(R.id.medallion_info_layout).setVisibility(View.GONE);
        } else {
            TextView choiceTitle = view.findViewById(R.id.medallion_absent_layout).findViewById(R.id.title);
            choiceTitle.setText(R.string.choose_another_device);
            View medallionShortInfo = view.findViewById(R.id.medallion_info_layout);
            medallionShortInfo.setVisibility(View.VISIBLE);
            ((TextView) medallionShortInfo.findViewById(R.id.medallion_short_info_id)).setText(Long.toString(device.getId()));
            MedallionType type = MedallionType.fromCode(device.getKind());
            ((ImageView) medallionShortInfo.findViewById(R.id.medallion_short_info_logo_img)).setImageResource(type.icon);
            ((TextView) medallionShortInfo.findViewById(R.id.medallion_short_info_name)).setText(type.name);
            RelativeLayout medallionClubsInfo = (RelativeLayout) medallionShortInfo.findViewById(R.id.rl_medallion_clubs);
            View medallionBatteryInfo = (RelativeLayout) medallionShortInfo.findViewById(R.id.rl_medallion_battery);
            TextView medallionBatteryInfoText = (FontTextView) medallionShortInfo.findViewById(R.id.txt_medallion_battery_level);
            FontTextView medallionClubsInfoText = (FontTextView) medallionShortInfo.findViewById(R.id.txt_medallion_clubs_active);
            medallionBatteryInfo.setVisibility(View.VISIBLE);
            // The battery level is cast to int before the percent sign is added.
            medallionBatteryInfoText.setText((int) device.getBatteryLevel() + "%");

            // Counts PRO club tags the user has not disabled. If the tags have not loaded yet, the
            // count is attempted once more after 5 seconds and is left out if they are still
            // missing.
            if (clubTagApi != null) {
                long clubTagCount = Streams.ofList(clubTagApi.getUserEquipClubTag())
                        .filter(data -> isProUserTag(data))
                        .count();
                medallionClubsInfo.setVisibility(View.VISIBLE);
                medallionClubsInfoText.setText("" + clubTagCount);
            } else {
                handler.postDelayed(() -> updateClubCount(medallionClubsInfo, medallionClubsInfoText), 5000L);
            }

        }
    }

    public final void updateDeviceUi(BluetoothDevice device) {
        BaseDevice baseDevice = null;
        if (device != null) {
            baseDevice = ActionRepository.findDevice(device.getAddress(), BaseDevice.class);
        }
        View view = getView();
        if (null != view) {
            final View zeroDeviceInfoLayout = view.findViewById(R.id.zero_medallion_status_layout);
            updateMedallionLayout(zeroDeviceInfoLayout, baseDevice);
            final View oneDeviceInfoLayout = view.findViewById(R.id.one_medallion_status_layout);
            updateMedallionLayout(oneDeviceInfoLayout, baseDevice);
        }

        try {
            // Always connects the device without the shared anchor. A MedallionDevice gets a
            // second connect with SHARED_ANCHOR. NoClassDefFoundError is caught, so a missing
            // connection class does not break the screen.
            MedallionConnectionKeeper.getInstance().connect(device, false, null);
            if (baseDevice instanceof MedallionDevice) {
                MedallionConnectionKeeper.getInstance().connect(device, true, MedallionConnectionKeeper.SHARED_ANCHOR);
            }
        } catch (NoClassDefFoundError e) {
            Logger4.error(TAG, "Handled - onDeviceSet:" + e, e);
        }
        isRoundBlocked();
    }

    private void showRoundCard() {
        playgolfFlipper.setDisplayedChild(0);
    }

    private void hideStartProgress() {
        startProgress.setVisibility(View.GONE);
    }

    public final boolean refreshPermissionStatus() {
        if (getActivity() == null || !isAdded()) {
            return false;
        }
        boolean result = true;
        // Each check writes on or off to its row, and any off makes the result false. With
        // location, overlay and Bluetooth granted but write settings missing on a non-exempt
        // device, the result is false and flipper page 3 shows.
        if (!PermissionType.LOCATION.isGranted()) {
            locationStatusView.setText(getString(R.string.off));
            result = false;
        } else {
            locationStatusView.setText(getString(R.string.on));
        }

        if (!SpecialPermission.SYSTEM_ALERT_WINDOW.isGranted(getActivity())) {
            overlayStatusView.setText(getString(R.string.off));
            // Posts a poller that rechecks the overlay permission while the user is in system
            // settings. Each call posts a new poller with its own counter.
            overlayStatusView.postDelayed(new OverlayPermissionPoller(), 500L);
            result = false;
        } else {
            overlayStatusView.setText(getString(R.string.on));
        }

        if (!ShotEditUtils.isWriteSettingsExempt(getActivity())) {
            if (!SpecialPermission.WRITE_SETTINGS.isGranted(getActivity())) {
                writeSettingsStatusView.setText(getString(R.string.off));
                result = false;
            } else {
                writeSettingsStatusView.setText(getString(R.string.on));
            }
        }

        // Bluetooth runtime permission exists only from API 31, so earlier versions always show
        // on.
        if (Build.VERSION.SDK_INT >= SdkVersionGate.ApiLevel.V31.getCode()) {
            if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH_CONNECT") == -1) {
                bluetoothStatusView.setText(getString(R.string.off));
                result = false;
            } else {
                bluetoothStatusView.setText(getString(R.string.on));
            }
        } else {
            bluetoothStatusView.setText(getString(R.string.on));
        }

        // With every permission granted, the first match wins: a pending invite launch, then the
        // resume page for a round in progress, then an invite challenge, and otherwise a return to
        // page 0 with a refresh if another page was showing.
        if (result) {
            if (startRoundPending && resumeIntent != null) {
                int requestCode;
                requestCode = 9;
                if (locationHelper != null) {
                    locationHelper.stop();
                }
                locationHelper = new LocationHelper(getActivity(), new LocationCallback2(this, requestCode)).start();
                startRoundPending = false;
            } else if (roundManager.isGameOn()) {
                playgolfFlipper.setDisplayedChild(1);
            } else if (challenge != null) {
                startRoundFromDevice();
            } else if (playgolfFlipper != null && playgolfFlipper.getDisplayedChild() != 0) {
                playgolfFlipper.setDisplayedChild(0);
                onRefresh();
            }
        } else {
            playgolfFlipper.setDisplayedChild(3);
        }
        return result;
    }

    public final void updateCaddieBanner() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        try {
            Resources res = getResources();
            BillingProperties billingProperties = FeatureFlags.getBillingProperties();
            // An active banner campaign or ready billing hides the caddie button and uses a 200 dp
            // layout. Otherwise the button reads buy for previous subscribers and try for others,
            // with a 250 dp layout.
            if ((remyBanner != null && remyBanner.isCampaignActive()) || billingProperties.isBillingReady()) {
                caddieButton.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = caddieBannerLayout.getLayoutParams();
                layoutParams.height = (int) UnitUtils.dipToPx(res, 200f);
                caddieBannerLayout.setLayoutParams(layoutParams);
            } else {
                int textResourceId = billingProperties.isPreviouslySubscribed() ? R.string.me_tab_buy_smart_caddie : R.string.me_tab_try_smart_caddie;

                caddieButton.setText(textResourceId);
                caddieButton.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = caddieBannerLayout.getLayoutParams();
                layoutParams.height = (int) UnitUtils.dipToPx(res, 250f);
                caddieBannerLayout.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - updateCaddieViews:" + e, e);
        }
    }

    private void updateClubCount(RelativeLayout clubsInfoLayout, FontTextView medallionClubsInfoText) {
        // Delayed follow-up from updateMedallionLayout. It uses the same PRO-tag count and stops
        // when club tags are still missing.
        if (clubTagApi == null) {
            return;
        }
        long clubTagCount = Streams.ofList(clubTagApi.getUserEquipClubTag())
                .filter(data -> isProUserTagCheck(data))
                .count();
        clubsInfoLayout.setVisibility(View.VISIBLE);
        medallionClubsInfoText.setText("" + clubTagCount);
    }

    public final boolean isLlbEnabled() {
        try {
            // Reads the preference, with the resource default used when it is unset; any failure
            // counts as false.
            return MelriRiaApplication.getPreferences().getBoolean("pref_playgolf_llb",
                    getResources().getBoolean(R.bool.pref_llb_default));
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - getPrefLLBEnabled:" + e, e);
        }
        return false;
    }

    public final void hideLoadingIndicatorDelayed() {
        // Hides the start spinner on the UI thread, so task callbacks can call it from any thread.
        runOnUiThread(() -> hideStartProgress());
    }

    public final boolean isRoundBlocked() {
        getActivity();
        return false;
    }

    // ======================== Data Fetching ========================

    public final void fetchNearByCourses() {
        try {
            // Does nothing during a round. Otherwise it schedules the 25-second cache fallback and
            // starts location with code 8, whose success starts the nearby service.
            if (roundManager.isGameOn()) {
                return;
            }
            retryRunnable = () -> loadCourseFromCache();
            handler.postDelayed(retryRunnable, 25000L);

            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (locationHelper != null) {
                    locationHelper.stop();
                }
                locationHelper = new LocationHelper(activity, new LocationCallback2(this, 8));
                locationHelper.start();
            }
        } catch (Exception ex) {
            Logger4.error(TAG, "Handled - getNearByGolfCourses:" + ex, ex);
        }
    }

    private void loadCourseFromCache() {
        // Fallback path: the fromCache flag makes CourseCacheCallback ignore the result if a
        // course arrived in the meantime.
        if (cacheCourseTask != null) cacheCourseTask.cancel(true);
        cacheCourseTask = new NearestCourseTask(new CourseCacheCallback(true), "GetCourseFromCacheAsync");
        cacheCourseTask.execute(taskExecutor);
    }

    public final void fetchPolygons(boolean fetchPolygons, Enums.Search searchType) {
        if (getActivity() == null) {
            return;
        }
        if (polygonsTask != null) polygonsTask.cancel(true);
        // Without a scorecard there is nothing to request, so a refresh starts the search over.
        // Otherwise the current selections are packed for GetPolygonsTask.
        if (scorecardApi == null) {
            onRefresh();
        } else {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("course", course);
            parameters.put("equipment", clubTagApi);
            parameters.put("challenge", challenge);
            parameters.put("scorecard", scorecardApi);
            parameters.put("is_fetch_polygons", fetchPolygons);
            parameters.put("hole_selected", selectedHole);
            parameters.put("server", isServer);
            parameters.put("tee_box", teeIndex);
            parameters.put("network_tag", getScreenName());

            polygonsTask = new GetPolygonsTask(parameters, "GetPolygonsAsync", new PolygonsCallback(searchType));
            polygonsTask.execute(taskExecutor);
        }
    }

    // ======================== Async Callbacks ========================

    public class SnapshotDownloadListener implements View.OnClickListener {
        public final Enums.Search searchType;

        public SnapshotDownloadListener(Enums.Search searchType) {
            this.searchType = searchType;
        }

        @Override
        public void onClick(View v) {
            Context activity = getActivity();
            if (activity == null) {
                return;
            }
            // Broadcasts a snapshot request for the current course and shows an empty progress
            // bar. snapshotDownloading then blocks refreshes until progress reaches max.
            String actionLabel = searchType == Enums.Search.COURSE_MANAGEMENT ? "Auto download" : "PlayGolf onClick";
            trackEvent("CourseManagement", "Downloading course", actionLabel);
            Bundle bundle = new Bundle();
            bundle.putParcelable("course", course);
            Intent intent = new Intent("org.melriria.action.SNAPSHOT");
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            snapshotProgress.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                snapshotProgress.setProgress(0, true);
            } else {
                snapshotProgress.setProgress(0);
            }
            snapshotImage.setVisibility(View.GONE);
            snapshotDownloading = true;

            // With billing ready, the same tap also starts the weather service, the caddie task
            // and the AI data fetch for the active scorecard. onPause cancels the latter two.
            if (FeatureFlags.getBillingProperties().isBillingReady()) {
                activity.startService(new Intent(activity, WeatherService.class));
                caddieTask = new CaddieTask(TAG);
                caddieTask.execute(new String[0]);
                aiDataTask = new AiDataFetchTask(new AsyncCallback() {
                    @Override
                    public void onPostExecute(Object result) {
                        new StringBuilder().append("onPostExecute:result = [").append(result).append("]");
                    }
                }, TAG);
                aiDataTask.execute(new ScorecardAPI[]{DatabaseManager.getInstance().getScorecardApi()});
            }
        }
    }

    public class CourseCacheCallback extends AsyncCallback {
        public final boolean fromCache;

        public CourseCacheCallback(boolean fromCache) {
            this.fromCache = fromCache;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Returns early when detached, or for the fallback load once a course is already set,
            // so a late cache result cannot overwrite a live one.
            if (getActivity() == null || !isAdded() || fromCache && course != null) {
                return;
            }

            if (result != null) {
                course = (NearByGolfCourse) result;
                scorecardApi = course.scorecard;
                startButton.setEnabled(false);
                startButton.setText("");
                snapshotImage.setVisibility(View.GONE);
                snapshotProgress.setVisibility(View.GONE);
                final ColorStateList backgroundStateList = new ColorStateList(new int[][]{new int[]{0}}, new int[]{DISABLED_COLOR});
                setButtonTint(startButton, backgroundStateList);
                startProgress.setVisibility(View.VISIBLE);

                fetchPolygons(false, Enums.Search.PLAY_GOLF);
                resetTeeSelection();
                headerView.setText(course.name.toUpperCase(Locale.getDefault()));
                summaryView.setText(course.getFullAddress());
            } else {
                // Without a course: online but without location, it asks for nearby courses again.
                // Otherwise page 2 shows, with a refresh when online or the spinner hidden when
                // offline.
                if (!PermissionType.LOCATION.isGranted() && NetworkUtils.isConnected()) {
                    fetchNearByCourses();
                } else {
                    playgolfFlipper.setDisplayedChild(2);
                    if (NetworkUtils.isConnected()) {
                        onRefresh();
                    } else {
                        hideLoadingIndicatorDelayed();
                    }
                }
            }
        }
    }

    public static class ScorecardCallback extends AsyncCallback {
        public final WeakReference fragmentRef;
        public final Enums.Search searchType;

        public ScorecardCallback(PlayGolfFragment fragment, Enums.Search searchType) {
            // Static with a weak reference, so a pending scorecard request does not keep a
            // destroyed fragment alive.
            this.fragmentRef = new WeakReference<>(fragment);
            this.searchType = searchType;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            PlayGolfFragment fragment = (PlayGolfFragment) fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null || !fragment.isAdded()) {
                return;
            }

            // A null result keeps the previous course and hides the spinner. A new course resets
            // the tee picker to position 0.
            if (result == null) {
                fragment.hideLoadingIndicatorDelayed();
            } else {
                fragment.course = (NearByGolfCourse) result;
                fragment.teeIndex = 0;
            }

            if (fragment.course != null && fragment.course.scorecard != null) {
                fragment.scorecardApi = fragment.course.scorecard;
                new StringBuilder().append("GetScoreCard scoreCard:").append(fragment.scorecardApi);
            }

            if (fragment.course != null && fragment.course.scorecard != null) {
                fragment.fetchPolygons(false, searchType);
            }

            new StringBuilder().append("GetScoreCard scoreCard:").append(fragment.scorecardApi);
            fragment.resetTeeSelection();
            fragment.headerView.setText(fragment.course.name.toUpperCase(Locale.getDefault()));
            fragment.summaryView.setText(fragment.course.getFullAddress());
            fragment.swipeRefreshMain.setRefreshing(false);
            fragment.swipeRefreshNoInternet.setRefreshing(false);
        }
    }

    public class PolygonsCallback extends AsyncCallback {
        public final Enums.Search searchType;

        public PolygonsCallback(Enums.Search searchType) {
            this.searchType = searchType;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() == null || !isAdded()) {
                return;
            }
            if (result != null) {
                // A round master means the course data is ready. Without location permission and
                // without a socket connection, the spinner stops but the start button stays
                // disabled.
                RoundMasterResult rmr = (RoundMasterResult) result;
                if (rmr.hasRoundMaster()) {
                    startProgress.setVisibility(View.INVISIBLE);
                    courseDownloading = false;
                    if (!PermissionType.LOCATION.isGranted() && !socketManager.isConnected()) {
                        return;
                    }
                    startButton.setEnabled(true);
                    if (isLlbEnabled()) {
                        startButton.setText(getString(R.string.next));
                    } else {
                        startButton.setText(getString(R.string.startRound));
                    }
                    final ColorStateList backgroundStateList = new ColorStateList(new int[][]{new int[]{0}}, new int[]{PRIMARY_COLOR});
                    setButtonTint(startButton, backgroundStateList);
                    snapshotImage.setVisibility(View.VISIBLE);
                    if (ShotEditUtils.hasOfflineMapTiles(course.id)) {
                        snapshotImage.setImageResource(R.drawable.ic_playgolf_downloaded);
                        snapshotImage.setOnClickListener(null);
                    } else {
                        snapshotImage.setImageResource(R.drawable.ic_playgolf_snapshot);
                        snapshotImage.setOnClickListener(new SnapshotDownloadListener(Enums.Search.PLAY_GOLF));
                    }

                    RoundMaster master = rmr.getRoundMaster();
                    if (master != null) {
                        // Prepares resumeIntent with the one-based hole and the list index
                        // teeIndex - 1. This launches only for a pending invite; otherwise it
                        // waits for the start button.
                        launchRound(master.getPlayGolfRoundId(), scorecardApi, course, selectedHole + 1, teeIndex - 1, false, false);
                    }
                    // A course opened from course management starts its snapshot download at once,
                    // without a tap.
                    if (searchType == Enums.Search.COURSE_MANAGEMENT) {
                        new SnapshotDownloadListener(searchType).onClick(null);
                    }
                } else {
                    // Without a round master, the task's error message is shown and the spinner
                    // hidden.
                    Logger4.info(TAG, "GetPolygonsListener:" + rmr.getErrorMessage());
                    showDialog(rmr.getErrorMessage(), MessageType.ERROR);
                    hideLoadingIndicatorDelayed();
                }
            } else {
                Logger4.debug(TAG, "CourseChanged");
                showDialog(getString(R.string.issue_loading_data), MessageType.ERROR);
                hideLoadingIndicatorDelayed();
                // A null result shows a loading error and starts a fresh user profile fetch.
                new UserProfileAsync(getActivity(), TAG).execute();
            }
        }
    }

    public class ClubDataCallback extends AsyncCallback {
        public ClubDataCallback() {
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() == null || !isAdded()) {
                return;
            }
            // A failed club fetch leaves clubTagApi unchanged and only reports the error.
            if (result == null) {
                showDialogResId(R.string.unable_to_get_club_data, MessageType.ERROR);
            } else {
                clubTagApi = (UserEquipmentClubTagAPI) result;
            }
        }
    }

    public class ResumeRoundCallback extends AsyncCallback {
        public ViewFlipper resumeFlipper;
        public View resumeButton;
        public View deleteButton;

        public ResumeRoundCallback() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (getActivity() == null || !isAdded() || getView() == null) {
                return;
            }
            // Before the task runs, the resume card switches to its loading page and both buttons
            // are disabled until the summary arrives.
            resumeFlipper = getView().findViewById(R.id.vf_on_resume_round);
            resumeButton = getView().findViewById(R.id.btnResumeRound);
            deleteButton = getView().findViewById(R.id.btnDeleteRound);
            if (resumeFlipper != null) {
                resumeFlipper.setDisplayedChild(1);
            }

            if (resumeButton != null) {
                resumeButton.setEnabled(false);
            }

            if (deleteButton != null) {
                deleteButton.setEnabled(false);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() == null || !isAdded() || getView() == null) {
                return;
            }
            HashMap<String, Object> summary = null;
            if (result != null) {
                summary = (HashMap<String, Object>) result;
                // The summary map must hold time, round_score, holes_played, course and wall_e.
                // When wall_e is false, the second device layout and its divider are hidden.
                if (!summary.isEmpty()) {
                    String time = (String) summary.get("time");
                    String roundScore = (String) summary.get("round_score");
                    int holesPlayed = (Integer) summary.get("holes_played");
                    NearByGolfCourse course = (NearByGolfCourse) summary.get("course");
                    boolean wallE = (Boolean) summary.get("wall_e");

                    if (resumeFlipper != null) {
                        resumeFlipper.setDisplayedChild(0);
                    }

                    if (deleteButton != null) {
                        deleteButton.setEnabled(true);
                    }

                    if (resumeButton != null) {
                        resumeButton.setEnabled(true);
                    }

                    if (!wallE) {
                        oneMedallionLayout.setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.dividerBottomResumePairDevice).setVisibility(View.INVISIBLE);
                    }
                    dateView.setText(time);
                    courseNameView.setText(course.name);
                    scoreView.setText(roundScore);
                    holesView.setText(getString(R.string.playgolf_holes, holesPlayed));
                    playgolfFlipper.setDisplayedChild(1);
                    return;
                }
            }
            Logger4.warn(TAG, "OnResumeGameOnListener.onPostExecute: Unable to resume round!!!");
            showDialog(getString(R.string.unable_to_resume_round), MessageType.ERROR);
            // No usable summary: the stored device state and current round are cleared and a
            // normal refresh starts, so the screen falls back to course selection.
            DeviceStateManager.getInstance().reset();
            DatabaseManager.getInstance().clearCurrentRound();
            onRefresh();
        }
    }

    public static class LocationCallback2 implements LocationHelper.LocationHelperCallback {
        public final WeakReference fragmentRef;
        public final int requestCode;

        public LocationCallback2(PlayGolfFragment fragment, int requestCode) {
            // Static with a weak reference, so a slow location fix cannot keep a destroyed
            // fragment alive. requestCode selects the action taken when GPS becomes ready.
            this.fragmentRef = new WeakReference<>(fragment);
            this.requestCode = requestCode;
        }

        @Override
        public void onResolutionRequired(ApiException exception) {
            PlayGolfFragment fragment = (PlayGolfFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            FragmentActivity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            try {
                // Uses the same request code for the resolution, so its result reaches
                // onActivityResult with 8, 9 or 10. A failure to start the resolution shows the
                // no-location error.
                ResolvableApiException rae = (ResolvableApiException) exception;
                rae.startResolutionForResult(activity, requestCode);
            } catch (Exception sse) {
                Logger4.error(TAG, "Handled - onResolutionRequired:" + sse, sse);
                fragment.showDialogResId(R.string.playgolf_no_location, MessageType.ERROR);
            }
        }

        @Override
        public void onLocationUnavailable() {
            PlayGolfFragment fragment = (PlayGolfFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.showDialogResId(R.string.playgolf_no_location, MessageType.ERROR);
        }

        @Override
        public void onGpsReady() {
            PlayGolfFragment fragment = (PlayGolfFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            FragmentActivity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            // 8 starts the nearby-course service. 9 starts the round intent. 10 starts it and
            // finishes the host activity.
            switch (requestCode) {
                case 8:
                    try {
                        activity.startService(new Intent(activity, GetNearByGolfCourses.class));
                    } catch (IllegalStateException ex) {
                        Logger4.error(TAG, "Handled - onGPSSuccess:" + ex, ex);
                    }
                    break;
                case 9:
                    fragment.redirectToRemyTagging();
                    activity.startActivity(fragment.resumeIntent);
                    break;
                case 10:
                    fragment.redirectToRemyTagging();
                    activity.startActivity(fragment.resumeIntent);
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }

    public static class NearbyCourseTask extends BackgroundTask {
        public final WeakReference fragmentRef;

        public NearbyCourseTask(PlayGolfFragment fragment) {
            // Static with a weak reference; it parses the course from the first intent passed to
            // execute.
            super(TAG);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        public void onCourseLoaded(NearByGolfCourse course) {
            super.onPostExecute(course);
            PlayGolfFragment fragment = (PlayGolfFragment) fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && fragment.isAdded()) {
                if (course == null) {
                    fragment.hideLoadingIndicatorDelayed();
                    return;
                }
                fragment.course = course;
                // The scorecard request starts only without a challenge, because an invite brings
                // its own course and scorecard flow.
                if (fragment.challenge == null) {
                    if (fragment.scorecardTask != null) {
                        fragment.scorecardTask.cancel(true);
                    }
                    fragment.scorecardTask = new unnamed.NearbyCourseTask(fragment.course, new ScorecardCallback(fragment, Enums.Search.PLAY_GOLF), "GetScorecardAsync");
                    fragment.scorecardTask.execute(fragment.taskExecutor);
                }
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            return loadCourse((Intent[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onCourseLoaded((NearByGolfCourse) result);
        }

        public NearByGolfCourse loadCourse(Intent... intents) {
            // Only the first intent is read; NearbyCourseReader turns it into a course or null.
            return new NearbyCourseReader(intents[0]).call();
        }
    }

    public final void redirectToRemyTagging() {
        // A round bound for TaggingActivity switches to RemyTaggingActivity when the selected
        // device is a MedallionDevice. Other targets and devices are left as they are.
        if (resumeIntent != null && this.bluetoothDevice != null && resumeIntent.getComponent().getClassName().equals(TaggingActivity.class.getName())
                && ActionRepository.findDevice(this.bluetoothDevice.getAddress(), MedallionDevice.class) != null) {
            resumeIntent.setClass(getContext(), RemyTaggingActivity.class);
        }
    }

    // ======================== Permission / Settings ========================

    private void requestLocationPermission(View v) {
        String[] permissions = new String[]{PermissionType.LOCATION.toString()};
        // Request code 5 sends the answer to onRequestPermissionsResult.
        requestPermissions(permissions, 5);
    }

    private void requestOverlayPermission(View v) {
        if (SpecialPermission.SYSTEM_ALERT_WINDOW.isGranted(getActivity())) {
            return;
        }
        Context context = getActivity();
        // Below API 23, a tap on an ungranted overlay permission opens nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null) {
                startActivity(new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName())));
            }
        }
    }

    private void requestWriteSettings(View v) {
        if (!SpecialPermission.WRITE_SETTINGS.isGranted(getActivity())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Context context = getActivity();
                if (context != null) {
                    startActivity(new Intent(
                            Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + context.getPackageName())));
                }
            }
        }
    }

    private void requestBluetoothPermission(View v) {
        // Asks for both Bluetooth permissions under code 12, but only when BLUETOOTH_CONNECT is
        // denied; BLUETOOTH_SCAN is not checked here.
        if (Build.VERSION.SDK_INT >= SdkVersionGate.ApiLevel.V31.getCode()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (ContextCompat.checkSelfPermission(activity,
                        "android.permission.BLUETOOTH_CONNECT") == -1) {
                    PermissionRequester.requestPermissions(activity, new String[]{
                            "android.permission.BLUETOOTH_CONNECT",
                            "android.permission.BLUETOOTH_SCAN"
                    }, 12);
                }
            }
        }
    }

    private void openCaddieOnboarding(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            Analytics.GLOBAL_TRACKER.trackEvent("smartCaddieButton", "try", "playgolf");
            startActivity(CaddieOnBoardingActivity.createIntent(activity));
            activity.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_dummy);
        }
    }

    public class OverlayPermissionPoller implements Runnable {
        public int attempts = 0;

        public OverlayPermissionPoller() {
        }

        @Override
        public void run() {
            // Checks every 500 ms. attempts++ <= 10 reposts for counts 0 to 10, so there are at
            // most 12 runs, the last about 6 seconds after the first post, and a grant found in
            // any of them refreshes the status.
            if (SpecialPermission.SYSTEM_ALERT_WINDOW.isGranted(getActivity())) {
                refreshPermissionStatus();
            } else if (attempts++ <= 10) {
                overlayStatusView.postDelayed(this, 500L);
            }
        }
    }

    // ======================== Device Settings ========================

    private void openDeviceSettings(View v) {
        // A MedallionDevice opens device settings with result code 1001, and a BluetoothDeviceInfo
        // opens the file list. A device in neither store throws.
        if (ActionRepository.findDevice(bluetoothDevice.getAddress(), MedallionDevice.class) != null) {
            startActivityForResult(DeviceSettingsActivity.createIntent(getActivity(), bluetoothDevice, false, false, false), 1001);
        } else if (ActionRepository.findDevice(bluetoothDevice.getAddress(), BluetoothDeviceInfo.class) != null) {
            startActivity(new Intent(getActivity(), DeviceFileList.class));
        } else {
            throw new RuntimeException("This should not be called");
        }
    }

    private void openPairingSettings(View v) {
        boolean startRoundEnabled = !isRoundBlocked();
        if (!startRoundEnabled) {
            return;
        }

        // Opens pairing mode of the same settings screen; its result returns through request 1001.
        startActivityForResult(
                DeviceSettingsActivity.createIntent(getActivity(), bluetoothDevice, true, true, true),
                1001);
    }

    // ======================== View Handlers ========================

    private void onTeeClicked(View v) {
        // The pickers open only after their label has been filled by a loaded course.
        if (!TextUtils.isEmpty(teeValue.getText())) {
            showTeeBoxPicker();
        }
    }

    private void onHoleClicked(View v) {
        if (!TextUtils.isEmpty(holeValue.getText())) {
            pickStartingHole();
        }
    }

    private void onStartClicked(View v) {
        startRoundFromDevice();
    }

    private void confirmDeleteRound(View view) {
        View.OnClickListener onClickListener = v -> onDeleteRoundConfirmed(view, v);
        DialogHelper.showDeleteClubConfirm(getContext(), getString(R.string.dialog_playgolf_delete_title_sentence_case),
                getString(R.string.dialog_playgolf_delete_information), onClickListener);
    }

    private void onDeleteRoundConfirmed(View view, View v) {
        // btnAddClub is the confirm button of the shared delete dialog. The active round is marked
        // finished and uploaded before being saved and cleared.
        if (v.getId() == R.id.btnAddClub) {
            Analytics.GLOBAL_TRACKER.trackEvent("GAME GOLF", "CLICK", "DELETE ROUND");
            RoundMaster roundMaster = roundManager.getActiveRoundMaster();
            if (roundMaster != null) {
                roundMaster.setFinished(true);
                roundMaster.setUploaded(true);
            }
            roundManager.saveRoundMaster(roundMaster);
            roundManager.clearCurrentRound();
            playgolfFlipper.setDisplayedChild(0);
            // Runs the resume logic again now that no round is in progress, so permission state
            // and the caddie banner are recomputed.
            this.onResume();

            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The tab broadcast carries a new timestamp, so the receiver's duplicate check
                // lets it refresh the course list.
                final Intent action = new Intent("org.melriria.broadcast.NEARCOURSE").putExtra("tab_last_time", System.currentTimeMillis());
                LocalBroadcastManager.getInstance(activity).sendBroadcast(action);
            }

            // Handlers are attached again from the root view after the flipper page change.
            setupListeners(view.getRootView());
            if (socketManager.getSocket() != null) {
                closeConnection();
            }
            DeviceStateManager.getInstance().reset();
            updateMenuVisibility();
        }
    }

    public final void updateMenuVisibility() {
        Activity activity = getActivity();
        if (optionsMenu == null || activity == null) {
            return;
        }
        // Applies the no-round rule from onPrepareOptionsMenu and asks the activity to rebuild the
        // menu.
        final boolean hasRound = !roundManager.isGameOn();
        if (courseArchiveItem != null) courseArchiveItem.setVisible(hasRound);
        if (searchItem != null) searchItem.setVisible(hasRound);
        activity.invalidateOptionsMenu();
    }

    // ======================== Lambda / Method Reference Helpers ========================

    public static boolean isOtherActiveRound(long roundId, RoundMaster rm) {
        // True for rounds other than roundId that are unfinished and not of type SYNC; these are
        // the ones startRoundFromDevice closes.
        return rm.getPlayGolfRoundId() != roundId && !rm.isFinished() && rm.getRoundType() != Enums.RoundType.SYNC;
    }

    public static void createTeeItem(SpinnerObject[] spinnerObjects, int index, TeesAttribute item) {
        // The spinner id equals the array slot, so picker position n maps back to tee list index n
        // - 1.
        spinnerObjects[index] = new SpinnerObject(SpinnerObject.Type.ITEM, index, item.getTeeName(), "");
    }

    public static boolean isProUserTag(ClubUsageData s) {
        // Counts a club as a PRO tag the user has not disabled.
        return !s.isUserDisabled() && s.getTag_type() == UserTag.TagType.PRO;
    }

    public static boolean isProUserTagCheck(ClubUsageData s) {
        return !s.isUserDisabled() && s.getTag_type() == UserTag.TagType.PRO;
    }

    public static void onDialogDismissed(DialogInterface dialog) {
    }

    // ======================== Broadcast Receiver (dedicated) ========================

    public static class PlayGolfReceiver extends BroadcastReceiver {
        public boolean registered = false;
        public final WeakReference fragmentRef;

        public PlayGolfReceiver(PlayGolfFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        public synchronized void register() {
            // The synchronized flag prevents double registration. The receiver uses the
            // application's LocalBroadcastManager, so it does not depend on the activity.
            if (registered) {
                return;
            }
            PlayGolfFragment fragment = (PlayGolfFragment) fragmentRef.get();
            if (fragment == null) {
                unregister();
                return;
            }
            registered = true;
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("org.melriria.broadcast.NEARCOURSE");
                filter.addAction("org.melriria.action.NEARBY");
                filter.addAction("bluetooth_device_change");
                filter.addAction("org.melriria.broadcast.playgolf.INVITE");
                filter.addAction("org.melriria.broadcast.action.SNAPSHOT_PROGRESS");
                filter.addAction("medallion_connected_action");
                filter.addAction("bonded_medallion_is_online_action");
                filter.addAction("paired_medallion_cleared_action");
                filter.addAction("medallion_state_updated");

                LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).registerReceiver(this, filter);
            } catch (Exception e) {
                Logger4.error(TAG, "Handled - onViewCreated:" + e, e);
            }
        }

        public synchronized void unregister() {
            if (!registered) {
                return;
            }
            registered = false;
            LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards to the fragment while it exists; otherwise the receiver unregisters itself.
            PlayGolfFragment fragment = (PlayGolfFragment) fragmentRef.get();
            if (fragment != null) {
                fragment.onBroadcast(intent);
            } else {
                unregister();
            }
        }
    }

    // ======================== OnRefresh Handler ========================

    public static class RefreshHandler extends Handler {
        public int retryCount = 0;
        public final WeakReference fragmentRef;

        public RefreshHandler(PlayGolfFragment fragment) {
            // Bound to the main looper, so the fragment's refresh runs on the UI thread.
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(fragment);
        }

        public void scheduleTick() {
            postDelayed(() -> onTick(), 1000L);
        }

        private void onTick() {
            final PlayGolfFragment fragment = (PlayGolfFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // While the fragment is still not resumed, it retries for counts 0, 1 and 2, giving at
            // most 4 ticks about 1 second apart before giving up.
            if (fragment.resumed) {
                if (retryCount++ < 3) {
                    scheduleTick();
                }
            } else {
                fragment.refreshData();
            }
        }
    }

    // ======================== Refresh Data (shared helper) ========================

    public final void refreshData() {
        Logger4.debug(TAG, "refreshData");
        // Clears courseDownloading so nearby broadcasts are accepted again, and shows the loading
        // state. Work continues only if every permission is granted.
        courseDownloading = false;

        if (startButton != null) {
            startButton.post(() -> showStartLoadingView());
        }

        if (refreshPermissionStatus()) {
            // Offline, it loads the cached course. Online, it reloads club tags only if no
            // equipment task is running, then looks for nearby courses.
            if (!NetworkUtils.isConnected()) {
                if (cacheCourseTask != null) cacheCourseTask.cancel(true);
                cacheCourseTask = new NearestCourseTask(new CourseCacheCallback(false), "GetCourseFromCacheListener");
                cacheCourseTask.execute(taskExecutor);
            } else if (getActivity() != null) {
                if (equipmentTask == null || equipmentTask.getStatus() == TaskState.FINISHED) {
                    equipmentTask = new EquipmentDataTask(userId, new ClubDataCallback(), "GetEquipmentDataAsync");
                    equipmentTask.execute(taskExecutor);
                }
                fetchNearByCourses();
            }
        }
    }

    private void showStartLoadingView() {
        // Stops both swipe spinners and puts the start button in its disabled loading look with
        // the snapshot views hidden.
        swipeRefreshMain.setRefreshing(false);
        swipeRefreshNoInternet.setRefreshing(false);
        startProgress.setVisibility(View.VISIBLE);
        startButton.setEnabled(false);
        startButton.setText("");
        snapshotImage.setVisibility(View.GONE);
        snapshotProgress.setVisibility(View.GONE);
        final ColorStateList backgroundStateList = new ColorStateList(new int[][]{new int[]{0}}, new int[]{DISABLED_COLOR});
        setButtonTint(startButton, backgroundStateList);
    }

    private void showStartLoading() {
        swipeRefreshMain.setRefreshing(false);
        swipeRefreshNoInternet.setRefreshing(false);
        startProgress.setVisibility(View.VISIBLE);
        startButton.setEnabled(false);
        startButton.setText("");
        snapshotImage.setVisibility(View.GONE);
        snapshotProgress.setVisibility(View.GONE);
        final ColorStateList backgroundStateList = new ColorStateList(new int[][]{new int[]{0}}, new int[]{DISABLED_COLOR});
        setButtonTint(startButton, backgroundStateList);
    }

    private void showStartLoadingState() {
        swipeRefreshMain.setRefreshing(false);
        swipeRefreshNoInternet.setRefreshing(false);
        startProgress.setVisibility(View.VISIBLE);
        startButton.setEnabled(false);
        startButton.setText("");
        snapshotImage.setVisibility(View.GONE);
        snapshotProgress.setVisibility(View.GONE);
        final ColorStateList backgroundStateList = new ColorStateList(new int[][]{new int[]{0}}, new int[]{DISABLED_COLOR});
        setButtonTint(startButton, backgroundStateList);
    }

}
