/*
 * Presenter for a settings screen that manages one paired Bluetooth medallion. It selects or
 * validates the device, keeps a listening connection that reports link state and battery level,
 * and tracks and uploads offline round shots. It also pairs and updates tags, and replaces,
 * unpairs or factory-resets the device. start() picks the device and registers a local broadcast
 * receiver; setMedallion ties the chosen device to ConnectionManager and
 * MedallionConnectionKeeper, and connectToMedallion feeds connectionState and batteryState. Long
 * steps run on a single-thread executor and usually begin by reloading the shared clubs list
 * through createClubsObservable, while onNavigatorDetached undoes what start and
 * connectToMedallion set up.
 */
package unnamed;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.CompositeDisposable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.accounts.NetworkErrorException;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;
import org.melriria.game.data.model.TagLabel;
import org.melriria.game.data.model.UserTag;
import org.melriria.game.data.service.LogDumpService;
import org.melriria.game.util.ThisCannotBeHappenException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every navigator call casts getNavigator() to MedallionSettingsNavigator, so the attached
 * navigator must implement that type; the disposables container and addDisposable used below are
 * inherited from BaseScreen.
 */
public class MedallionSettingsPresenter extends BaseScreen {

    /**
     * Bundle key under which manageDevice, onBackPressed and onReplaceDoneConfirmed return the
     * chosen BluetoothDevice through finishWithResult.
     */
    private static final String KEY_MEDALLION_DEVICE = "medallion_device";

    // offlineRoundsStats: the upper byte holds the sync state, the lower three bytes the offline round count
    private static final int OFFLINE_POINTS_LIMIT = 0xFFFFFF;
    /**
     * These state values are compared against offlineRoundsStats & 0xFF000000 in
     * uploadOfflineRounds and updateOfflineRoundsStats; on an active link with a working keeper,
     * updateOfflineRoundsStats rewrites an in-progress upper byte from computeShotFlags into
     * ROUND_CREATING_FAILED.
     */
    private static final int ROUND_CREATING_FAILED = 0xFE000000;
    private static final int BT_CONNECTING = 0xFD000000;
    private static final int ROUND_CREATING_IN_PROGRESS = 0xFF000000;
    /**
     * An upper byte of zero is the only state in which uploadOfflineRounds offers the upload
     * dialog, and it is also the whole value used when no medallion is set.
     */
    private static final int SUCCESS = 0x00000000;

    /**
     * Device handed in by the caller; start() rejects it when the repository does not know it, and
     * onBackPressed compares the final medallion against it to decide which result to return.
     */
    public final BluetoothDevice initialDevice;

    /**
     * Assigned through setMedallion, which also registers or unregisters with ConnectionManager
     * and MedallionConnectionKeeper; refreshCurrentDevice replaces it with the stored record of
     * the same device number and nulls it when that record is gone.
     */
    public BaseDevice medallion;
    /**
     * Derived from the medallion info in refreshCurrentDevice; it is not cleared when the
     * medallion becomes null, so it can still hold the type of the previous device.
     */
    public MedallionType medallionType;

    /**
     * Holds the last battery byte from a BATTERY_LEVEL notification, set in
     * onMedallionNotification.
     */
    public PageIndex batteryState = new PageIndex();
    /**
     * Single slot for the latest club-loading subscription; setDisposable disposes whatever was
     * here, so starting a new load cancels the previous one.
     */
    public Disposable disposable;

    /**
     * Listening connection opened by connectToMedallion for the current medallion; it is closed
     * and nulled when the medallion is missing, is a WALLE, or the connection key points at
     * another device.
     */
    public BluetoothServer medallionConnection;
    /**
     * Raw list of Clock entries, null until the first club load; onClubsLoaded replaces it with a
     * list sorted by subtype rank, and several flows check it for null to decide whether to load
     * first.
     */
    public List clubs;
    /**
     * Updated by the connection state stream and by onMedallionDisconnected; isMedallionActive
     * reads it, so pairing, uploads, log upload and unpairing all depend on it being ACTIVE.
     */
    public ConnectionState connectionState = ConnectionState.NOT_ACTIVE;
    /**
     * Packed value described above; it starts at SUCCESS with a count of zero and is recomputed by
     * updateOfflineRoundsStats.
     */
    public int offlineRoundsStats = SUCCESS;

    /**
     * Deletes the cloud association of every club that has a serial tag, stopping at the first
     * failure and returning false; associations removed before that stay removed. It reads clubs
     * without a null check, and both callers reach it only from the completion of a club load, so
     * the list is set by then. Each ServerApi call here is synchronous.
     */
    public final boolean removeProTagsFromCloud() {
        Logger4.info(debugTag,  "removeAllProTagsFormCloud()");
        for (Clock club : (List<Clock>) clubs) {
            if (club.serialTag != null) {
                // Stays null when the request throws, which the check below treats as a failure.
                JSONObject response = null;
                try {
                    response = ServerApi.removeProTagAssociation(club.clubUserTagUserEquipment.getId(),
                            LogTag.create(debugTag, Log.INFO));
                } catch (InterruptedException | ExecutionException | TimeoutException | NetworkErrorException e) {
                    Logger4.errorWithCause(debugTag, "Cannot delete tag from cloud", e);
                }
                // The response must echo the removed association id; a missing id reads as 0
                // through optLong, so it counts as a mismatch unless the id itself is 0.
                if (response == null || response.optLong("id", 0) != club.clubUserTagUserEquipment.getId()) {
                    return false;
                }
            }
        }
        // Also reached when no club has a serial tag or the list is empty.
        return true;
    }

    /**
     * Read lazily from local storage by showTagList; when present, onTagSelected offers flashing
     * this file onto the selected tag.
     */
    public ClubSelection testTagFirmware;

    /**
     * True while the sync-in-progress dialog is up; it stops uploadOfflineRounds from stacking
     * that dialog and makes updateOfflineRoundsStats call uploadOfflineRounds again once the upper
     * byte reaches SUCCESS.
     */
    public boolean syncDialogShowing = false;
    /**
     * Holds only the subscriptions of the listening connection; connectToMedallion and
     * disconnectMedallion clear it. Methods that open a command socket use their own local
     * container of the same name instead.
     */
    public final CompositeDisposable compositeDisposable = new CompositeDisposable();
    public final int batchSize = 25;
    public final boolean justChoiceDevice;
    public final boolean disableFwUpdate;
    public final boolean tagsDisabled;
    /**
     * One worker thread, so queued jobs such as uploads, club reloads and device resets run one
     * after another in submission order.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Application context rather than an activity context; used to open the advertisement socket
     * during replacement.
     */
    public final Context context = MelriRiaApplication.getInstance();

    /**
     * Registered in start and unregistered in onNavigatorDetached. A cleared pairing re-reads the
     * device, while validated shots and a new round only recompute the offline round state.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("paired_medallion_cleared_action".equals(intent.getAction())) {
                // refreshCurrentDevice throws a RuntimeException when the stored device vanished
                // while the old one is still bonded; catching it here keeps the broadcast from
                // crashing the app.
                try {
                    refreshCurrentDevice();
                } catch (RuntimeException e) {
                    Logger4.errorWithCause(debugTag, "Handled - onReceive:" + e, e);
                }
            } else if ("validate_shots_action".equals(intent.getAction())) {
                updateOfflineRoundsStats();
            } else if ("round_new_event".equals(intent.getAction())) {
                updateOfflineRoundsStats();
            }
        }
    };

    /**
     * Returns the most recently modified file in baseDir whose name starts with tag_, or null when
     * the directory is null, missing, unreadable (listFiles returns null) or has no match. The
     * comparator returns 1 when f1 is older, so the array is sorted newest first: files modified
     * at 100 and 200 end up as [200, 100] and files[0] is the newer one.
     */
    public static File findFirmwareFile(File baseDir) {
        if (baseDir != null && baseDir.exists()) {
            File[] files = baseDir.listFiles((dir, name) -> name.startsWith("tag_"));
            if (files != null && files.length != 0) {
                Arrays.sort(files, (f1, f2) -> {
                    if (f1.lastModified() < f2.lastModified()) {
                        return 1;
                    }
                    return f1.lastModified() > f2.lastModified() ? -1 : 0;
                });
                return files[0];
            }
        }
        return null;
    }

    /**
     * Only stores the arguments; no repository, Bluetooth or navigator work happens until start()
     * is called.
     */
    public MedallionSettingsPresenter(Bundle bundle, BluetoothDevice device, boolean justChoiceDevice, boolean disableFWUpdate, boolean disableTags) {
        super(bundle);
        Logger4.info(debugTag, "Constructor()  justChoiceDevice = " + justChoiceDevice + "  medallion = " + device + "  disableFWUpdate = " + disableFWUpdate);
        this.justChoiceDevice = justChoiceDevice;
        this.disableFwUpdate = disableFWUpdate;
        this.tagsDisabled = disableTags;
        this.initialDevice = device;
    }

    /**
     * Runs setup in a fixed order: support check, validation of the initial device, re-reading the
     * current device, choosing the first screen, computing offline round state, and finally
     * registering the broadcast receiver. Both early returns finish the screen before the receiver
     * is registered.
     */
    public void start() {
        Logger4.info(debugTag, "start() initial device = " + initialDevice);
        // Without Bluetooth support the permission dialog is shown, and its dismissal finishes the
        // screen with a false result.
        if (!BluetoothController.getInstance().isSupported()) {
            ((MedallionSettingsNavigator) getNavigator()).showPermissionDialog(dialog -> onPermissionDenied(dialog));
            return;
        }
        if (initialDevice != null) {
            // An initial device must be known to the repository; otherwise the screen closes with
            // a false result and no device is selected.
            if (!ActionRepository.isKnownDevice(initialDevice, debugTag)) {
                ((MedallionSettingsNavigator) getNavigator()).finishWithResult(false, null);
                return;
            } else {
                setMedallion(ActionRepository.findByAddress(initialDevice.getAddress(), BaseDevice.class));
            }
        }
        // Re-reads the selected device by number, so showInitialScreen below picks
        // MEDALLION_SETTINGS or CHOICE_DEVICE from the stored record rather than from the
        // argument.
        refreshCurrentDevice();
        showInitialScreen();
        updateOfflineRoundsStats();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("paired_medallion_cleared_action");
        intentFilter.addAction("round_new_event");
        intentFilter.addAction("validate_shots_action");
        // The receiver is registered last, after the first stats update has already run.
        LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).registerReceiver(stateReceiver, intentFilter);
    }

    private void onPermissionDenied(DialogInterface dialog) {
        ((MedallionSettingsNavigator) getNavigator()).finishWithResult(false, null);
    }

    /**
     * Handles a device chosen from the list. Checks run in order: Walle permission, medallion
     * permission, Walle setup for a Walle that is not the device BluetoothDeviceUtil reports, then
     * selection. A Pro or Kzn device with device number 0 gets the setup-type dialog; in choice
     * mode the device goes back to the caller; otherwise it is re-read, connected and its settings
     * shown.
     */
    public void manageDevice(BaseDevice device) {
        BaseDevice currMedallion = device;
        Logger4.info(debugTag, "manageDevice()  medallion = " + (currMedallion == null ? "NULL" : currMedallion.toString()));
        // instanceof is false for null, so a null device passes all three checks and reaches
        // setMedallion(null).
        if (currMedallion instanceof BluetoothDeviceInfo && !ActionRepository.canUseWalle()) {
            ((MedallionSettingsNavigator) getNavigator()).showPermissionDialog(null);
            return;
        } else if ((currMedallion instanceof MedallionDevice) && !ActionRepository.canUseMedallion()) {
            ((MedallionSettingsNavigator) getNavigator()).showMedallionPermissionDialog(null);
            return;
        } else if (currMedallion != null && currMedallion.getKind() == MedallionType.WALLE && !currMedallion.getDevice().equals(BluetoothDeviceUtil.getDevice())) {
            Logger4.error(debugTag,  "ManageDevice:Walle Discovery");
            ((MedallionSettingsNavigator) getNavigator()).showWalleSetup((BluetoothDeviceInfo) currMedallion);
            return;
        }
        Logger4.error(debugTag,  "ManageDevice");
        // Selection happens before the Pro/Kzn check, so the device is already registered even
        // when the setup-type dialog appears instead of the settings.
        setMedallion(currMedallion);
        // The Pro and Kzn dialogs differ only in the setup type passed on and the close listener;
        // both close listeners do nothing, so closing the dialog leaves the selection in place.
        if (TagUtils.isProTag(currMedallion) && currMedallion.getDeviceNumber() == 0) {
            ((MedallionSettingsNavigator) getNavigator()).showSetupTypeDialog(
                    (dialog, which) -> onReplaceForProRequested(dialog, which),
                    (dialog, which) -> onSetupProRequested(dialog, which),
                    dialog -> onDialogCancelled(dialog));
            return;
        } else if (TagUtils.isKznTag(currMedallion) && currMedallion.getDeviceNumber() == 0) {
            ((MedallionSettingsNavigator) getNavigator()).showSetupTypeDialog(
                    (dialog, which) -> onReplaceForKznRequested(dialog, which),
                    (dialog, which) -> onSetupKznRequested(dialog, which),
                    dialog -> onDialogDismissed(dialog));
            return;
        }
        // In choice mode the device is handed back under KEY_MEDALLION_DEVICE without connecting;
        // a null device here throws ThisCannotBeHappenException.
        if (justChoiceDevice) {
            if (currMedallion == null) {
                throw new ThisCannotBeHappenException("Somehow Med is not defined");
            }

            Bundle result = new Bundle();
            result.putParcelable(KEY_MEDALLION_DEVICE, currMedallion.getDevice());
            ((MedallionSettingsNavigator) getNavigator()).finishWithResult(true, result);
            return;
        }
        // The device is re-read before connecting, and the settings screen is shown even when
        // connectToMedallion returns early, for example with Bluetooth disabled.
        refreshCurrentDevice();
        connectToMedallion();
        ((MedallionSettingsNavigator) getNavigator()).showDeviceSettings(currMedallion);
    }

    /**
     * No-op listeners handed to the setup-type dialog for dismiss and cancel.
     */
    public static void onDialogDismissed(DialogInterface dialog) {
    }

    public static void onDialogCancelled(DialogInterface dialog) {
    }

    /**
     * The replace choice for both Pro and Kzn goes to the same replaceMedallion flow; only the
     * setup choice carries the type.
     */
    private void onReplaceForProRequested(DialogInterface dialog, int which) {
        replaceMedallion();
    }

    private void onSetupProRequested(DialogInterface dialog, int which) {
        removeProTagsAndSetup(MedallionType.PRO);
    }

    private void onReplaceForKznRequested(DialogInterface dialog, int which) {
        replaceMedallion();
    }

    private void onSetupKznRequested(DialogInterface dialog, int which) {
        removeProTagsAndSetup(MedallionType.KZN);
    }

    /**
     * Called after a setup flow with the new device, which must be non-null whenever any device is
     * stored. Every stored device whose class or device number differs is removed; the
     * type-changed flag is set only by a removed device of another class. For example, a stored
     * Pro #5 is removed for a new Pro #7 without the flag, while a stored Kzn device sets it. A
     * type change queues upgradeToLiveDevice on the executor, with false for a DeviceLookup and
     * true for a BluetoothDeviceInfo, before the normal manageDevice flow.
     */
    public void manageDeviceAfterSetup(BaseDevice device) {
        BaseDevice currMedallion = device;
        Logger4.info(debugTag, "manageDeviceAfterSetup()  medallion = " + (currMedallion == null ? "NULL" : currMedallion.toString()));
        boolean medallionTypeChanged = false;
        for (BaseDevice med : (List<BaseDevice>) ActionRepository.getAll(BaseDevice.class)) {
            if (med.getClass() != device.getClass() || med.getDeviceNumber() != device.getDeviceNumber()) {
                med.remove();
                medallionTypeChanged |= device.getClass() != med.getClass();
            }
        }
        if (medallionTypeChanged) {
            Logger4.error(debugTag, "manageDeviceAfterSetup - user switched medallion resetting club bag");
            if (device instanceof DeviceLookup) {
                executor.execute(() -> resetMedallionAndRefresh2());
            } else if (device instanceof BluetoothDeviceInfo) {
                executor.execute(() -> unpairMedallion2Async());
            }
        }
        // Listeners learn about the removals before manageDevice selects the new device.
        ActionRepository.notifyDevicesChanged();
        manageDevice(device);
    }

    /**
     * Both wrappers ignore the boolean result of upgradeToLiveDevice; failures are only logged
     * inside it.
     */
    private void resetMedallionAndRefresh2() {
        upgradeToLiveDevice(false);
    }

    private void unpairMedallion2Async() {
        upgradeToLiveDevice(true);
    }

    /**
     * Re-syncs medallion with the repository. With no medallion it returns to the initial screen
     * unless the first shown item is already CHOICE_DEVICE, and does nothing when the item list is
     * empty. A Walle is left as is. Otherwise the record is looked up by device number; if it is
     * gone while the old device is still bonded a RuntimeException is thrown, else the choice list
     * is refreshed or the removed dialog is shown.
     */
    public void refreshCurrentDevice() {
        if (medallion == null) {
            if (((MedallionSettingsNavigator) getNavigator()).getItems().size() > 0
                    && ((MedallionSettingsNavigator) getNavigator()).getItems().get(0) != SettingsScreen.CHOICE_DEVICE) {
                showInitialScreen();
            }
            return;
        }
        if (medallion.getKind() == MedallionType.WALLE) {
            return;
        }
        BluetoothDevice oldMedallion = medallion.getDevice();
        // setMedallion only re-registers when the record found is not equal to the current one, so
        // repeated refreshes of an unchanged device cause no reconnect.
        setMedallion(ActionRepository.findByNumber(medallion.getDeviceNumber(), BaseDevice.class));
        ConnectionManager.ConnectionMode mode = ConnectionManager.ConnectionMode.ANY;
        if (medallion == null) {
            // medallion is already null when this throws; the exception propagates through callers
            // such as start, manageDevice and connectToMedallion, and only stateReceiver catches
            // it.
            if (BluetoothController.getInstance().isBonded(oldMedallion)) {
                throw new RuntimeException("Cannot find saved medallion");
            }
            if (((MedallionSettingsNavigator) getNavigator()).getItems().get(0) == SettingsScreen.CHOICE_DEVICE) {
                ((MedallionSettingsNavigator) getNavigator()).refresh();
            } else {
                ((MedallionSettingsNavigator) getNavigator()).showMedallionRemovedDialog(dialog -> onDeviceChoiceAccepted(dialog));
            }
            return;
        }
        // Only reached with a stored record, so medallionType follows the device that is actually
        // selected.
        medallionType = MedallionType.fromInfo(medallion.getInfo());
    }

    private void onDeviceChoiceAccepted(DialogInterface dialog) {
        ((MedallionSettingsNavigator) getNavigator()).finishWithResult(true, null);
    }

    /**
     * Null drops the keeper connection and unregisters from ConnectionManager; a device not equal
     * to the previous one is registered with its kind's medallionState and handed to
     * MedallionConnectionKeeper. An equal device changes only the field reference.
     */
    public final void setMedallion(BaseDevice device) {
        BaseDevice currMedallion = medallion;

        medallion = device;
        if (medallion == null) {
            MedallionConnectionKeeper.getInstance().connect(null, false, this);
            ConnectionManager.getInstance().unregister(this);
        } else if (!medallion.equals(currMedallion)) {
            ConnectionManager.getInstance().register(medallion.getKind().medallionState, this);
            MedallionConnectionKeeper.getInstance().connect(medallion.getDevice(), true, this);
        }
    }

    public BaseDevice getMedallion() {
        return medallion;
    }

    public MedallionType getMedallionType() {
        return medallionType;
    }

    /**
     * Passing null disposes the current subscription and leaves the slot empty.
     */
    public final void setDisposable(Disposable disposable) {
        Disposable current = this.disposable;
        if (current != null) {
            current.dispose();
        }
        this.disposable = disposable;
    }

    /**
     * Brings the listening connection in line with the selected device. It returns quietly when
     * the navigator is detached or Bluetooth is off, tears everything down for no device or a
     * Walle, keeps an existing connection to the same device that reports connected, and otherwise
     * closes the old connection and opens a new one. A stored device whose info is not exactly
     * ConnectionInfo is deleted and a RuntimeException is thrown.
     */
    public final void connectToMedallion() {
        Logger4.info(debugTag, "connectToMedallion()");
        if (isNavigatorDetached() || !BluetoothController.getInstance().isEnabled()) {
            return;
        }
        // May throw from refreshCurrentDevice when the stored record vanished while the device is
        // still bonded.
        refreshCurrentDevice();
        BaseDevice device = getMedallion();
        if (device == null || device.getKind() == MedallionType.WALLE) {
            Logger4.info(debugTag, "connectToMedallion(), medallion not set or this med is walle, skip connecting");
            compositeDisposable.clear();
            if (medallionConnection != null) {
                medallionConnection.close();
                medallionConnection = null;
            }
            connectionState = ConnectionState.NOT_ACTIVE;
            return;
        } else if (device.getInfo().getClass() != ConnectionInfo.class) {
            device.remove();
            throw new RuntimeException("Invalid medallion setting was detected. this should not be happen");
        } else if (medallionConnection != null) {
            if (medallionConnection.getKey().equals(device.getDevice()) && medallionConnection.isConnected()) {
                Logger4.info(debugTag, "connectToMedallion(), already connecting/connected to medallion");
                return;
            }
            Logger4.info(debugTag, "connectToMedallion(), need to connect");
            medallionConnection.close();
            medallionConnection = null;
        }

        compositeDisposable.clear();
        // Device number 0 gets no listening connection; by this point any old connection is closed
        // and nulled, but connectionState keeps its previous value.
        if (device.getDeviceNumber() == 0) {
            return;
        }
        try {
            medallionConnection = BluetoothController.getInstance().listen(getMedallion().getInfo());
            compositeDisposable.add(medallionConnection.observeState()
                    .subscribe(state -> onConnectionStateChanged(state)));
            // A final copy is captured so onMedallionDisconnected can tell whether a terminating
            // stream still belongs to the current connection or to one already replaced.
            final BluetoothServer connection = medallionConnection;
            // doOnTerminate fires on both completion and error of the receive stream, so either
            // ends in onMedallionDisconnected, which reconnects; disposal through
            // compositeDisposable.clear() does not fire it.
            compositeDisposable.add(connection.receive(15000L).doOnTerminate(() -> onMedallionDisconnected(connection))
                    .subscribe(dataPacket -> onMedallionNotification((BluetoothDataPacket) dataPacket), throwable -> onConnectionError(throwable)));
        } catch (BluetoothNotSupportException e) {
            // BluetoothNotSupportException is only logged, and the screen stays without a
            // listening connection.
            Logger4.errorWithCause(debugTag, "Handled - connectToMedallion:" + e, e);
        }
    }

    /**
     * Ascending by equipment subtype rank using Long.compare, so a rank of 3 sorts before 10 and
     * large ranks cannot overflow the way a subtraction could.
     */
    public static int compareTagsByRank(Clock club1, Clock club2) {
        return Long.compare(club1.equipmentSubtype.getRank(), club2.equipmentSubtype.getRank());
    }

    /**
     * Loads the user's clubs for the tag type of the current medallion and completes the emitter
     * only after clubs is replaced and sorted. The emitter never receives items, so subscribers
     * act only on completion or error.
     */
    private void loadClubsAsync(ObservableEmitter emitter) {
        Product clubStore = ProductFactory.create();
        UserTag.TagType type = TagUtils.tagTypeOf(medallion);

        clubStore.loadUserClubs(UserSession.getUserId(),
                type, false)
                .toList().subscribe(result -> {
                    onClubsLoaded(emitter, (List) result); },
                error -> {
                    onClubsLoadError(emitter, error); });
    }

    private void onClubsLoaded(ObservableEmitter emitter, List list) {
        // The loaded list replaces clubs outright and is sorted in place by subtype rank before
        // completion is signalled.
        this.clubs = list;
        Collections.sort(this.clubs, (c1, c2) ->
                compareTagsByRank((Clock) c1, (Clock) c2));
        emitter.onComplete();
    }

    private void onClubsLoadError(ObservableEmitter emitter, Throwable throwable) {
        Logger4.warnWithCause(debugTag, "cannot read clubs data", throwable);
        emitter.onError(throwable);
    }

    /**
     * When the connection turns ACTIVE, a battery level request is sent and the offline round
     * state recomputed, because updateOfflineRoundsStats treats an inactive link as BT_CONNECTING.
     */
    private void onConnectionStateChanged(ConnectionState connectionState) {
        this.connectionState = connectionState;
        if (this.connectionState == ConnectionState.ACTIVE) {
            this.medallionConnection.send(new BluetoothDataPacket(BluetoothDataPacket.MessageType.BATTERY_LEVEL, new byte[]{1}));
            updateOfflineRoundsStats();
        }
    }

    /**
     * Ignores streams of connections that were already replaced and does nothing once the
     * navigator is detached; otherwise it marks the link inactive, closes it and immediately opens
     * a new listening connection.
     */
    private void onMedallionDisconnected(BluetoothServer medallionBLEConnection) {
        if (medallionBLEConnection == this.medallionConnection && !isNavigatorDetached()) {
            this.connectionState = ConnectionState.NOT_ACTIVE;
            disconnectMedallion();
            connectToMedallion();
        }
    }

    /**
     * Clears the listening subscriptions and closes the connection but keeps the reference, so the
     * next connectToMedallion finds it and replaces it unless it still reports connected to the
     * same device.
     */
    public final void disconnectMedallion() {
        this.compositeDisposable.clear();
        if (this.medallionConnection != null) {
            this.medallionConnection.close();
        }
    }

    private void onConnectionError(Throwable error) {
        Logger4.errorWithCause(debugTag, "Connection error", error);
    }

    /**
     * Only BATTERY_LEVEL packets are handled. The level goes to batteryState first, then the
     * device is re-read so setBatteryLevel writes to the current stored record; nothing is written
     * when refreshCurrentDevice leaves medallion null.
     */
    private void onMedallionNotification(BluetoothDataPacket dataPacket) {
        if (dataPacket.getType() == BluetoothDataPacket.MessageType.BATTERY_LEVEL) {
            BatteryParser parser = new BatteryParser(dataPacket.getData());
            byte battery = parser.getBatteryLevel();
            this.batteryState.set(battery);
            refreshCurrentDevice();
            BaseDevice med = getMedallion();
            if (med != null) {
                med.setBatteryLevel(battery);
            }
        }
    }

    public void setupNewProDevice() {
        Logger4.info(debugTag, "setupNewProDevice()");
        ((MedallionSettingsNavigator) getNavigator()).openProSetup();
    }

    public void setupNewLiveTwoDevice() {
        Logger4.info(debugTag, "setupNewLiveTwoDevice()");
        ((MedallionSettingsNavigator) getNavigator()).openLiveTwoSetup();
    }

    public void setupNewKznDevice() {
        Logger4.info(debugTag, "setupNewKZNDevice()");
        ((MedallionSettingsNavigator) getNavigator()).openKznSetup();
    }

    public void setupNewWalleDevice() {
        Logger4.info(debugTag, "setupNewWalleDevice()");
        ((MedallionSettingsNavigator) getNavigator()).showWalleSetup(null);
    }

    public boolean isTagPairingEnabled() {
        return !tagsDisabled;
    }

    /**
     * Starts tag pairing. The medallion must be a MedallionDevice, since the cast would otherwise
     * throw. An inactive link is reconnected and checked once more right away, which passes only
     * if the state stream has already reported ACTIVE; otherwise the not-connected dialog offers a
     * retry. The firmware and device captured here are passed on to the pairing screen.
     */
    public void pairNewTag() {
        Logger4.info(debugTag, "pairNewTag()");
        MedallionDevice medallion = (MedallionDevice) getMedallion();
        ClubSelection firmware = medallion.getTagFirmware();
        if (!isMedallionActive()) {
            disconnectMedallion();
            connectToMedallion();
        }

        if (!isMedallionActive()) {
            Logger4.info(debugTag, "pairNewTag()  medallion not connected");
            ((MedallionSettingsNavigator) getNavigator()).showNotConnectedDialog((dialog, which) -> onPairNewTagRequest(dialog, which));
            return;
        }
        ((MedallionSettingsNavigator) getNavigator()).showPairTagDialog((dialog, which) -> onPairMedallionRetry(firmware, medallion, dialog, which));
    }

    /**
     * Opens the pairing screen with the current clubs list and the captured firmware and device;
     * its result goes to showOverwriteDialog.
     */
    private void onPairMedallionRetry(ClubSelection firmware, MedallionDevice medallion, DialogInterface dialog, int which) {
        ((MedallionSettingsNavigator) getNavigator()).showTagPairing(getClubs(), firmware, null, medallion, (club, tag) -> showOverwriteDialog(club, tag));
    }

    /**
     * Retry from the not-connected dialog: a still inactive link shows the same dialog again,
     * whose retry runs pairNewTag with its reconnect attempt.
     */
    private void onPairNewTagRequest(DialogInterface dialog, int which) {
        if (!isMedallionActive()) {
            ((MedallionSettingsNavigator) getNavigator()).showNotConnectedDialog((dialog1, which1) -> onPairRetry(dialog1, which1));
        } else {
            pairNewTag();
        }
    }

    private void onPairRetry(DialogInterface dialog, int which) {
        pairNewTag();
    }

    /**
     * Any other value of connectionState, including the initial NOT_ACTIVE, counts as inactive.
     */
    public final boolean isMedallionActive() {
        return this.connectionState == ConnectionState.ACTIVE;
    }

    /**
     * Undoes what start and connectToMedallion set up: progress, the ConnectionManager
     * registration, the club-loading subscription, the broadcast receiver, the listening
     * connection, and finally the entry in MedallionConnectionKeeper.
     */
    @Override
    public void onNavigatorDetached() {
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        ConnectionManager.getInstance().unregister(this);
        super.onNavigatorDetached();
        Logger4.info(debugTag, "dismiss");
        if (this.disposable != null) {
            this.disposable.dispose();
        }
        this.disposable = null;
        LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).unregisterReceiver(this.stateReceiver);
        this.compositeDisposable.clear();
        disconnectMedallion();
        MedallionConnectionKeeper.getInstance().queueRemoveConnection(this);
    }

    public List getClubs() {
        return clubs;
    }

    /**
     * Requires an active link; otherwise only the not-connected message is shown.
     */
    public void uploadLogFiles() {
        Logger4.info(debugTag, "uploadLogFiles()");
        if (!isMedallionActive()) {
            ((MedallionSettingsNavigator) getNavigator()).showMedallionNotConnected();
        } else {
            new MedallionLogsDownload(medallion.getDevice(), new SendLogsAction(true)).execute();
        }
    }

    /**
     * Acts on the upper byte of offlineRoundsStats. For example 0xFD000002 shows the not-connected
     * message, 0xFE000002 shows the sync-in-progress dialog once, 0x00000002 offers the upload of
     * 2 rounds, and 0x00000000 only closes progress if the sync dialog had been shown.
     */
    public void uploadOfflineRounds() {
        DialogInterface.OnClickListener clickHandler = (dialog, which) -> onOfflineRoundsConfirm(dialog, which);
        Logger4.info(debugTag, "uploadOfflineRounds()  offlineRoundsStats = " + Integer.toHexString(offlineRoundsStats) + " med sync dialog is showing = " + syncDialogShowing);
        switch (offlineRoundsStats & 0xFF000000) {
            case BT_CONNECTING:
            case ROUND_CREATING_IN_PROGRESS:
                ((MedallionSettingsNavigator) getNavigator()).showMedallionNotConnected();
                return;
            case ROUND_CREATING_FAILED:
                // The flag keeps repeated calls from stacking sync dialogs; it is cleared by the
                // dismiss listener or by the zero-count branch below.
                if (syncDialogShowing) {
                    return;
                }
                syncDialogShowing = true;
                ((MedallionSettingsNavigator) getNavigator()).showSyncInProgressDialog(dialog -> onSyncDialogDismissed(dialog));
                return;
            default:
                // A zero count ends a pending sync wait: progress is hidden and the flag cleared
                // without showing any dialog.
                if (getOfflineRoundCount() == 0) {
                    if (syncDialogShowing) {
                        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
                        syncDialogShowing = false;
                        return;
                    }
                    return;
                }
                ((MedallionSettingsNavigator) getNavigator()).showUploadOfflineRoundsDialog(clickHandler);
                return;
        }
    }

    private void onSyncDialogDismissed(DialogInterface dialog) {
        syncDialogShowing = false;
    }

    /**
     * uploadOfflineRound needs clubs when the device has no stored tag list, so an unloaded list
     * is fetched first on the executor; either way the busy check runs before the upload.
     */
    private void onOfflineRoundsConfirm(DialogInterface dialog, int which) {
        ((MedallionSettingsNavigator) getNavigator()).showProgress();
        if (clubs == null) {
            executor.execute(() -> loadClubsForUpload());
        } else {
            checkBusyStatus();
        }
    }

    private void loadClubsForUpload() {
        // Completion triggers checkBusyStatus only after onClubsLoaded has set clubs; a load error
        // ends the flow with the load error message.
        setDisposable(createClubsObservable()
                .subscribeOn(Schedulers.io()).subscribe(ignored -> { }, err -> onUploadClubsLoadError((Throwable) err), () -> checkBusyStatus()));
    }

    private void onUploadClubsLoadError(Throwable err) {
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        ((MedallionSettingsNavigator) getNavigator()).showLoadError();
    }

    /**
     * Asks the medallion whether it is busy before an upload, over a new command socket. Replies
     * are subscribed to before the READ_MEDALLION_REMY_BUSY_STATUS command is sent, so a fast
     * answer is already observed. The local container goes to addDisposable, tying it to the
     * inherited disposables. getMedallion() must be non-null here.
     */
    public final void checkBusyStatus() {
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        addDisposable(compositeDisposable);
        try {
            final BluetoothCommandSocket socket = BluetoothController.getInstance().openSocket(getMedallion().getInfo());
            compositeDisposable.add(socket.notifications(15000L)
                    .subscribe(data -> onBusyStatusRead(compositeDisposable, socket, data),
                            err -> {
                                socket.close();
                                onBusyStatusError(err);
                            }));
            socket.send(new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_MEDALLION_REMY_BUSY_STATUS));
        } catch (BluetoothNotSupportException e) {
            // Without Bluetooth support the flow falls back to the unpair dialog.
            Logger4.errorWithCause(debugTag, "Receive error while unpairing medallion", e);
            unpairMedallion();
        }
    }

    /**
     * Other commands on the stream are ignored. For the busy reply the socket is closed; a first
     * data byte of 0 starts the upload, and any other value checks again after 500 with a fresh
     * socket, repeating until the device reports 0 or the stream fails.
     */
    private void onBusyStatusRead(CompositeDisposable compositeDisposable, BluetoothCommandSocket socket, BluetoothMessage msg) {
        if (msg.getCommand() == BluetoothMessage.WriteCommandType.READ_MEDALLION_REMY_BUSY_STATUS) {
            compositeDisposable.clear();
            socket.close();
            if (msg.getData()[0] == 0) {
                processUploadingOfflineRound();
            } else {
                ActionRepository.postDelayed(() -> checkBusyStatus(), 500L);
            }
        }
    }

    /**
     * A stream error during the busy check schedules a log dump and ends the upload attempt with
     * the not-connected message.
     */
    private void onBusyStatusError(Throwable err) {
        err.printStackTrace();
        LogDumpService.scheduleDump("UploadRoundFails1");
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        ((MedallionSettingsNavigator) getNavigator()).showMedallionNotConnected();
    }

    /**
     * Requires a network connection; the upload itself goes to the executor because
     * uploadOfflineRound calls the server synchronously.
     */
    public final void processUploadingOfflineRound() {
        Logger4.info(debugTag, "processUploadingOfflineRound()");
        ((MedallionSettingsNavigator) getNavigator()).showProgress();
        if (!NetworkUtils.isConnected()) {
            ((MedallionSettingsNavigator) getNavigator()).showNetworkError();
            return;
        }
        ((MedallionSettingsNavigator) getNavigator()).showProgress();
        executor.execute(() -> uploadOfflineRound());
    }

    /**
     * Toggles haptic feedback over a new command socket, and shows the not-connected message
     * without an active link. The write is sent only when the socket reports ACTIVE, and the
     * stored flag is flipped on the first notification received.
     */
    public void uploadOfflineRoundsNow() {
        if (!isMedallionActive()) {
            ((MedallionSettingsNavigator) getNavigator()).showMedallionNotConnected();
            return;
        }
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        addDisposable(compositeDisposable);
        BluetoothCommandSocket socket = null;
        try {
            socket = BluetoothConnectorProvider.get(MelriRiaApplication.getInstance()).openSocket(getMedallion().getInfo());
        } catch (BluetoothNotSupportException e) {
            // A socket provider without Bluetooth support becomes an unchecked exception here
            // rather than a dialog.
            throw new RuntimeException("Something strange, device not support BLE", e);
        }
        // set manual haptic feedback
        MedallionDevice currMed = (MedallionDevice) getMedallion();
        ((MedallionSettingsNavigator) getNavigator()).showProgress();
        final BluetoothCommandSocket finalSocket = socket;
        // The command is chosen from the flag at send time, so the value written is the opposite
        // of what the stored record currently holds.
        compositeDisposable.add(socket.connectionStates()
                .subscribe(connectionState -> updateHapticFeedback(finalSocket, currMed, connectionState)));
        // doOnTerminate runs on completion or error, then clears the container and closes the
        // socket; the success path closes the socket itself.
        compositeDisposable.add(socket.notifications(15000L).doOnTerminate(() -> {
                    compositeDisposable.clear();
                    finalSocket.close();
                })
                .subscribe(data -> {
                    finalSocket.close();
                    onHapticWritten(currMed, data);
                }, err -> onHapticError(currMed, err)));

    }

    /**
     * Flips the stored flag to match the command that was written, then redraws the screen and
     * hides progress.
     */
    private void onHapticWritten(MedallionDevice currMed, BluetoothMessage data) {
        currMed.setHapticFeedbackEnabled(!currMed.isHapticFeedbackEnabled());
        ((MedallionSettingsNavigator) getNavigator()).refresh();
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
    }

    private void onHapticError(MedallionDevice currMed, Throwable err) {
        Logger4.errorWithCause(debugTag, "writeToMedallion() Cannot update haptic feedback, meddalion = " + currMed, err);
    }

    /**
     * Sends only on ACTIVE: enabled feedback sends the OFF command and disabled feedback sends ON.
     * Other states are ignored, so a socket that never becomes active writes nothing.
     */
    public static void updateHapticFeedback(BluetoothCommandSocket finalSocket, MedallionDevice currMed, ConnectionState state) {
        if (state == ConnectionState.ACTIVE) {
            BluetoothMessage.WriteCommandType command = currMed.isHapticFeedbackEnabled()
                    ? BluetoothMessage.WriteCommandType.WRITE_MEDALLION_HAPTIC_FEEDBACK_OFF
                    : BluetoothMessage.WriteCommandType.WRITE_MEDALLION_HAPTIC_FEEDBACK_ON;
            finalSocket.send(new BluetoothMessage(command));
        }
    }

    /**
     * Builds one round request from every unhandled shot of the current device and posts it. Shots
     * are sorted by timestamp, and each shot's tag is resolved to user equipment either from the
     * tag list stored for the device or, when none is stored, from the server's tag labels matched
     * against clubs. Shots without equipment are deleted, the rest are sent with UTC times, and on
     * success the collected shots are marked handled. Any failure shows the retry dialog.
     */
    private void uploadOfflineRound() {
        List<CoordinateUtil> roundShots = DeviceStateManager.getInstance()
                .getUnhandledShots(medallion.getDeviceNumber());

        Collections.sort(roundShots, (s1, s2) -> s1.getTimestamp().compareTo(s2.getTimestamp()));

        JSONObject request = new JSONObject();
        try {
            request.put("device_number", medallion.getDeviceNumber());
            // The hardware revision string loses its first two characters and its first decoded
            // byte is masked to 0..255; for a revision such as 0x1F this sends 31.
            request.put("device_hardware_revision_number", TagCodec.decodeHex(medallion.getHardwareRevision().substring(2))[0] & 0xFF);
        } catch (JSONException e) {
            // JSON errors on these two fields are only logged, so the request may lack them and
            // still be sent.
            Logger4.errorWithCause(debugTag, "Handled - processUploadingOfflineRound:" + e, e);
        }
        List<TagRecord> storedEquipments = DeviceTags.listAllTagsFor(medallion);

        Map equipmentMap;

        // The server lookup path reads clubs, which is why onOfflineRoundsConfirm loads them first
        // when they are missing.
        if (storedEquipments == null) {
            // Distinct tag ids as strings, so the label lookup asks for each tag once even when
            // many shots share it.
            String[] tagKeys = Streams.of(roundShots)
                    .map(shot -> Long.toString(shot.getTagId())).distinct().toArray(String[]::new);

            // Maps tag label id to club for clubs that have both a label and user equipment;
            // Collectors.toMap throws IllegalStateException if two such clubs share a label id.
            Map clubLookup = (Map) Streams.of(clubs)
                    .filter(club -> ((Clock) club).clubTagLabel != null && ((Clock) club).clubUserEquipment != null)
                    .collect(Collectors.toMap(club -> ((Clock) club).clubTagLabel.getId(), club -> club));

            // Keeps only labels that match a known club, so toClubUserEquipment never misses here
            // and no null value reaches toMap.
            equipmentMap = (Map) Streams
                    .of(ServerApi.fetchTagLabels(tagKeys, LogTag.create(debugTag, Log.INFO)).entrySet())
                    .filter(label -> clubLookup.containsKey(((TagLabel) ((Map.Entry) label).getValue()).getId()))
                    .collect(Collectors.toMap(label -> ((Map.Entry) label).getKey(),
                            label -> toClubUserEquipment(clubLookup, (Map.Entry) label)));

        } else {
            // With a stored tag list the server is not asked; each tag id maps to its user
            // equipment and subtype ids, and duplicate tag ids make toMap throw
            // IllegalStateException.
            equipmentMap = (Map) Streams
                    .of(storedEquipments)
                    .collect(Collectors.toMap(tag -> tag.getTagId(),
                            tag -> new QueuedRequest(tag.getUserEquipmentId(), tag.getEquipmentSubtypeId())));
        }

        ListSorter.sort(roundShots, (Comparator<CoordinateUtil>) (s1, s2) -> s1.getTimestamp().compareTo(s2.getTimestamp()));

        JSONArray jsonShotData = new JSONArray();

        try {
            // Timestamps are written in UTC with a literal Z suffix, and Locale.US keeps the
            // formatting independent of the device locale.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // localId is the shot's position in the sorted list and still advances past skipped
            // shots, so the ids sent can have gaps: with three shots where the second has no club,
            // ids 0 and 2 are sent.
            for (int localId = 0; localId < roundShots.size(); localId++) {
                CoordinateUtil shot = roundShots.get(localId);
                QueuedRequest equipment = (QueuedRequest) equipmentMap.get(shot.getTagId());
                if (equipment == null) {
                    Logger4.error(debugTag, "Cannot find club for particular shot remove it. shot = " + shot);
                    // The shot is deleted from the NOT_HANDLED shots, so later uploads no longer
                    // include it.
                    DeviceStateManager.getInstance().removeShot(shot, DeviceStateManager.ShotState.NOT_HANDLED);
                    continue;
                }
                JSONObject shotPoint = new JSONObject();
                shotPoint.put("id", localId);
                shotPoint.put("latitude", shot.getLocation().latitude);
                shotPoint.put("longitude", shot.getLocation().longitude);
                // Missing subtype or equipment ids are sent as 0 instead of being left out.
                shotPoint.put("equipment_subtype_id", equipment.second != null ? (Long) equipment.second : 0L);
                shotPoint.put("shot_utc_timestamp", sdf.format(shot.getTimestamp()));
                shotPoint.put("user_equipment_id", equipment.first != null ? (Long) equipment.first : 0L);
                jsonShotData.put(shotPoint);
            }
            request.put("shots", jsonShotData);
        } catch (JSONException e) {
            // A JSON failure while building shots skips the server call and offers the retry
            // dialog, which restarts at processUploadingOfflineRound.
            Logger4.error(debugTag, "Cannot create json for round");
            showOfflineRoundsDialog();
            return;
        }

        Logger4.info(debugTag, "addRoundOnServer: ");
        try {
            JSONObject response = ServerApi.createRoundRecord(request, LogTag.create(debugTag, Log.INFO));
            // A null response or a false success flag counts as failure; getBoolean throws
            // JSONException when the flag is missing, which the catch below also turns into the
            // retry dialog.
            if (response == null || !response.getBoolean("success")) {
                Logger4.error(debugTag, "Cannot upload offline round response = " + (response == null ? "NULL" : response.toString(4)));
                showOfflineRoundsDialog();
            } else {

                JSONObject rounds[] = null;

                // The round field may be an array or an object whose values are rounds; a missing
                // field throws JSONException and ends in the retry dialog. The parsed rounds are
                // only used for the warning below.
                Object objRounds = response.get("round");

                if (objRounds instanceof JSONArray) {
                    JSONArray roundList = (JSONArray) objRounds;
                    rounds = new JSONObject[roundList.length()];
                    for (int i = 0; i < roundList.length(); i++) {
                        rounds[i] = roundList.getJSONObject(i);
                    }

                } else if (objRounds instanceof JSONObject) {
                    JSONObject roundMap = (JSONObject) objRounds;
                    ArrayList<JSONObject> roundList = new ArrayList<>();
                    for (String key : (Iterable<String>) roundMap::keys) {
                        roundList.add(roundMap.getJSONObject(key));
                    }
                    rounds = roundList.toArray(new JSONObject[0]);
                }

                // An empty or unrecognised round field is only logged; the shots are still marked
                // handled.
                if (rounds == null || rounds.length == 0) {
                    Logger4.warn(debugTag, "the server has not created offline round from next data:\n" + request);
                }

                // Removes the whole sorted list from unhandled storage and then shows the uploaded
                // dialog.
                markRoundsHandled(roundShots);

                // A log download without a follow-up action runs after every successful upload.
                new MedallionLogsDownload(medallion.getDevice(), null).execute();

            }
        } catch (InterruptedException | ExecutionException | TimeoutException | NetworkErrorException | JSONException e) {
            Logger4.errorWithCause(debugTag, "Cannot upload offline round", e);
            showOfflineRoundsDialog();
        }
    }

    /**
     * Returns the club's user equipment id and subtype id for a label, or null when the label id
     * has no club.
     */
    public static QueuedRequest toClubUserEquipment(Map clubLookup, Map.Entry item) {
        Clock club = (Clock) clubLookup.get(((TagLabel) item.getValue()).getId());
        if (club != null) {
            return new QueuedRequest(club.clubUserEquipment.getId(), club.clubUserEquipment.getEquipmentSubtypeId());
        }
        return null;
    }

    public final void markRoundsHandled(List roundShots) {
        DeviceStateManager.getInstance().removeShots(roundShots, DeviceStateManager.ShotState.NOT_HANDLED);
        ((MedallionSettingsNavigator) getNavigator()).showRoundsUploadedDialog(dialog -> onRoundsUploaded(dialog));
    }

    /**
     * Recomputes offlineRoundsStats so the count reflects what remains after removal before the
     * screen is redrawn.
     */
    private void onRoundsUploaded(DialogInterface dialog) {
        updateOfflineRoundsStats();
        ((MedallionSettingsNavigator) getNavigator()).refresh();
        ((MedallionSettingsNavigator) getNavigator()).showUploadComplete();
    }

    /**
     * Retrying restarts at the network check and goes straight to the upload, without the busy
     * check done by checkBusyStatus.
     */
    public final void showOfflineRoundsDialog() {
        ((MedallionSettingsNavigator) getNavigator()).showUploadFailedDialog((dialogInterface, i) -> onUploadRetry(dialogInterface, i));
    }

    private void onUploadRetry(DialogInterface dialogInterface, int i) {
        processUploadingOfflineRound();
    }

    /**
     * Ignores the upper state byte; 0xFE000007 gives 7.
     */
    public int getOfflineRoundCount() {
        return offlineRoundsStats & OFFLINE_POINTS_LIMIT;
    }

    /**
     * Recomputes offlineRoundsStats and redraws when it changed. With no medallion it becomes 0.
     * Otherwise the count comes from computeShotFlags and the upper byte is overridden: an
     * inactive link forces BT_CONNECTING, a keeper that is not WORKING forces
     * ROUND_CREATING_FAILED and schedules another check after 2000, and an in-progress state
     * starts shot validation unless one is running and becomes ROUND_CREATING_FAILED. For example,
     * 0xFF000004 on an active link with a working keeper becomes 0xFE000004.
     */
    public final void updateOfflineRoundsStats() {
        int percentageCollapsingHeaderListener;
        if (isNavigatorDetached()) {
            return;
        }
        // Snapshot of the previous value, compared at the end to decide whether a redraw is
        // needed.
        percentageCollapsingHeaderListener = offlineRoundsStats;
        Logger4.info(debugTag, "updateOfflineRoundsStats() BEFORE offlineRounds = " + Integer.toHexString(percentageCollapsingHeaderListener));
        if (getMedallion() == null) {
            offlineRoundsStats = SUCCESS;
        } else {
            offlineRoundsStats = DeviceStateManager.getInstance().computeShotFlags(medallion.getDeviceNumber());
            Logger4.info(debugTag, "updateOfflineRoundsStats() MIDDLE offlineRounds = " + Integer.toHexString(offlineRoundsStats));
            if (!isMedallionActive()) {
                offlineRoundsStats &= OFFLINE_POINTS_LIMIT;
                offlineRoundsStats |= BT_CONNECTING;
            } else if (MedallionConnectionKeeper.getInstance().getState() != MedallionConnectionKeeper.ConnectionState.WORKING) {
                offlineRoundsStats &= OFFLINE_POINTS_LIMIT;
                offlineRoundsStats |= ROUND_CREATING_FAILED;
                // This repeats every 2000 until the keeper reports WORKING, the link drops, the
                // medallion is cleared or the navigator is detached, since each of those leaves
                // this branch or returns early.
                ActionRepository.handler.postDelayed(() -> updateOfflineRoundsStats(), 2000L);
            } else if ((offlineRoundsStats & 0xFF000000) == ROUND_CREATING_IN_PROGRESS) {
                if (!ValidateShotsAction.isDeviceActive(medallion.getDevice())) {
                    Logger4.info(debugTag, "updateOfflineRoundsStats - calling ValidateLocationForShotsAction");
                    new ValidateShotsAction(medallion).execute();
                }
                offlineRoundsStats &= OFFLINE_POINTS_LIMIT;
                offlineRoundsStats |= ROUND_CREATING_FAILED;
            }
            // A pending sync wait that reaches SUCCESS calls uploadOfflineRounds, which then hides
            // progress for a zero count or offers the upload.
            if ((offlineRoundsStats & 0xFF000000) == SUCCESS && syncDialogShowing) {
                uploadOfflineRounds();
            }
        }
        Logger4.info(debugTag, "updateOfflineRoundsStats() AFTER offlineRounds = " + Integer.toHexString(offlineRoundsStats));
        if (isNavigatorDetached()) {
            return;
        }
        // Only the medallion settings screen, or an empty item list, is redrawn; other screens
        // keep their content.
        if (percentageCollapsingHeaderListener != offlineRoundsStats) {
            if (((MedallionSettingsNavigator) getNavigator()).getItems().size() == 0
                    || ((MedallionSettingsNavigator) getNavigator()).getItems().get(0) == SettingsScreen.MEDALLION_SETTINGS) {
                ((MedallionSettingsNavigator) getNavigator()).refresh();
            }
        }
    }

    /**
     * Sends the flag to fetchNotificationList and returns the response's success field, false when
     * it is missing; request failures are logged and return false.
     */
    public final boolean upgradeToLiveDevice(boolean subscriptions) {
        try {
            JSONObject response = ServerApi.fetchNotificationList(subscriptions, LogTag.create(debugTag, Log.INFO));
            new StringBuilder().append("upgradeToLiveDevice - response:").append(response);
            return response.optBoolean("success", false);
        } catch (InterruptedException | ExecutionException | NetworkErrorException | TimeoutException e) {
            Logger4.errorWithCause(debugTag, "Handled - upgradeToLiveDevice:" + e, e);
            return false;
        }
    }

    private void showTagListError(Throwable err) {
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        ((MedallionSettingsNavigator) getNavigator()).showLoadError();
    }

    private void onTagSelectReloaded() {
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        ((MedallionSettingsNavigator) getNavigator()).refresh();
    }

    /**
     * Result callback of the pairing screen; a null tag ends here with nothing shown. Otherwise
     * clubs are reloaded without subscribeOn, so the load starts on the calling thread, and the
     * paired dialog appears once loading completes; a load error shows the network error.
     */
    private void showOverwriteDialog(Clock club, TagRecord result) {
        Logger4.info(debugTag, "pairNewTag()  RESULT = tag = " + result);
        if (result == null) {
            return;
        }
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        addDisposable(createClubsObservable()
                .subscribe(whatever -> {}, err -> onTagPairFailed((Throwable) err), () -> {
                    ((MedallionSettingsNavigator) getNavigator()).showTagPairedDialog((dialog, which) -> onTagsRefreshed(dialog, which));
                }));
    }

    private void onTagsRefreshed(DialogInterface dialog, int which) {
        ((MedallionSettingsNavigator) getNavigator()).refresh();
    }

    /**
     * Shows the tag list, reading a test firmware file once and loading clubs first when they are
     * not loaded yet; the list screen is recreated on each call.
     */
    public void showTagList() {
        Logger4.info(debugTag, "showTagList()");
        if (testTagFirmware == null) {
            testTagFirmware = getTestTagFirmware();
        }
        if (clubs == null) {
            ((MedallionSettingsNavigator) getNavigator()).showProgress();
            executor.execute(() -> loadClubsForTagList());
        } else {
            showDialog(SettingsScreen.TAGS_SETTINGS_LIST, null, true);
        }
    }

    private void loadClubsForTagList() {
        setDisposable(createClubsObservable()
                .subscribeOn(Schedulers.io()).subscribe(ignored -> { }, err -> onTagListClubsLoadError((Throwable) err), () -> onTagListLoaded()));
    }

    private void onTagListClubsLoadError(Throwable err) {
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        ((MedallionSettingsNavigator) getNavigator()).showLoadError();
    }

    private void onTagListLoaded() {
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        showDialog(SettingsScreen.TAGS_SETTINGS_LIST, null, true);
    }

    /**
     * Shows the action dialog for one tag. The tag is re-read and matched to a club by user
     * equipment id; without a match the mismatch is reported, clubs are reloaded and the screen
     * redrawn, without reopening the dialog. Each of the three actions gets a handler only when
     * allowed: replace when the device's tag firmware is newer than the tag's, test firmware when
     * a file was found, and select when tag pairing is enabled; the others stay null.
     */
    public void onTagSelected(TagRecord inTag) {
        final TagRecord tag = DeviceTags.refreshTag(inTag);
        Logger4.info(debugTag, "tagSelected()  tag = " + tag);
        Clock club = (Clock) Streams.of(clubs)
                .filter(club1 -> ((Clock) club1).clubUserEquipment.getId() == tag.getUserEquipmentId()).findFirst().orElse(null);
        if (club == null) {
            String errorMsg = "tagSelected()  cannot find club by specified tag. tag = " + tag + "  clubs = " + Arrays.toString(clubs.toArray());
            Logger4.error(this.debugTag, errorMsg);
            ErrorHandler.getInstance().report(new IllegalArgumentException(errorMsg));
            ((MedallionSettingsNavigator) getNavigator()).showProgress();
            setDisposable(createClubsObservable()
                    .subscribeOn(Schedulers.io()).subscribe(ignored -> { }, err -> {
                        showTagListError((Throwable) err); }, () -> {
                        onTagSelectReloaded(); }));
            return;
        }
        final ClubSelection firmware = tag.getMedallion().getTagFirmware();
        DialogInterface.OnClickListener replaceTagClickHandler = null;
        DialogInterface.OnClickListener testFirmwareClickHandler = null;
        DialogInterface.OnClickListener selectTagClickHandler = null;
        if (firmware != null && firmware.isNewerThan(tag.getFirmwareVersion())) {
            replaceTagClickHandler = (dialog, which) -> onTagReplaceConfirm(tag, club, firmware, dialog, which);
        }
        if (testTagFirmware != null) {
            testFirmwareClickHandler = (dialog, which) -> onTagOverwriteConfirm(tag, club, dialog, which);
        }
        if (isTagPairingEnabled()) {
            selectTagClickHandler = (dialog, which) -> onTagChoiceMade(tag, dialog, which);
        }
        ((MedallionSettingsNavigator) getNavigator()).showTagDialog(tag, club, selectTagClickHandler, replaceTagClickHandler, testFirmwareClickHandler);
    }

    private void onTagOverwriteConfirm(TagRecord tag, Clock club, DialogInterface dialog, int which) {
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        onTagOverwriteConfirmed(tag, club, testTagFirmware);
    }

    private void onTagChoiceMade(TagRecord tag, DialogInterface dialog, int which) {
        ((MedallionSettingsNavigator) getNavigator()).showClubChooser(tag, (clb, tag1) -> onTagPairedAsync(clb, tag1));
    }

    private void onTagReplaceConfirm(TagRecord tag, Clock club, ClubSelection firmware, DialogInterface dialog, int which) {
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        onTagOverwriteConfirmed(tag, club, firmware);
    }

    private void onTagPairFailed(Throwable throwable) {
        ((MedallionSettingsNavigator) getNavigator()).showNetworkError();
    }

    /**
     * Called when a firmware update screen reports back; the flags are ignored and the tag dialog
     * reopens with the tag re-read from storage.
     */
    private void onTagStateChanged(TagRecord tag, boolean enabled, boolean finished) {
        onTagSelected(tag);
    }

    public final void onTagOverwriteConfirmed(TagRecord tag,
                                              Clock club,
                                              ClubSelection firmware) {
        ((MedallionSettingsNavigator) getNavigator()).showTagFirmwareUpdate(tag, club, firmware, false, (w, a) -> onTagStateChanged(tag, w, a));
    }

    /**
     * A null club ends here; otherwise clubs are reloaded on the executor and the screen redrawn.
     */
    public final void onTagPairedAsync(Clock club, TagRecord tag) {
        if (club == null) {
            return;
        }
        ((MedallionSettingsNavigator) getNavigator()).showProgress();
        executor.execute(() -> refreshTags());
    }

    private void refreshTags() {
        setDisposable(createClubsObservable()
                .subscribeOn(Schedulers.io()).subscribe(ignored -> { }, err -> onTagRefreshError((Throwable) err), () -> onTagsReloaded()));
    }

    private void onTagRefreshError(Throwable err) {
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        ((MedallionSettingsNavigator) getNavigator()).showLoadError();
    }

    private void onTagsReloaded() {
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        ((MedallionSettingsNavigator) getNavigator()).refresh();
    }

    /**
     * Cold observable: each subscription runs a fresh load that overwrites clubs, emits no items
     * and only completes or fails.
     */
    public final Observable createClubsObservable() {
        return Observable.create(mp -> loadClubsAsync((ObservableEmitter) mp));
    }

    public void showDfuScreen() {
        ((MedallionSettingsNavigator) getNavigator()).openDfuScreen();
    }

    /**
     * When started with a device, back returns the current device if it differs from the initial
     * one and a false result otherwise, and the event is consumed; a null medallion also gives
     * false. With no initial device the default handling applies.
     */
    @Override
    public boolean onBackPressed() {
        if (initialDevice != null) {
            if (medallion != null && !medallion.getDevice().equals(initialDevice)) {
                Bundle result = new Bundle();
                result.putParcelable(KEY_MEDALLION_DEVICE, medallion.getDevice());
                ((MedallionSettingsNavigator) getNavigator()).finishWithResult(true, result);
            } else {
                ((MedallionSettingsNavigator) getNavigator()).finishWithResult(false, null);
            }
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Any type other than KZN opens the Pro setup.
     */
    private void setupNewDevice(MedallionType type) {
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        if (type == MedallionType.KZN) {
            setupNewKznDevice();
        } else {
            setupNewProDevice();
        }
    }

    /**
     * Chain for setting up a new Pro or Kzn device: network check, clubs load on the executor,
     * cloud removal for every tagged club, deletion of the stored MedallionDevice with number 0,
     * another clubs load, then the setup screen for the given type. A failed cloud removal stops
     * the chain before anything local is deleted.
     */
    public final void removeProTagsAndSetup(MedallionType type) {
        Logger4.info(debugTag, "removeAllProTagsFromCloudAndRunSetup()");
        if (!NetworkUtils.isConnected()) {
            ((MedallionSettingsNavigator) getNavigator()).showNetworkError();
        } else {
            ((MedallionSettingsNavigator) getNavigator()).showProgress();
            executor.execute(() -> loadClubsAndRemoveTags(type));
        }
    }

    private void loadClubsAndRemoveTags(MedallionType type) {
        setDisposable(createClubsObservable()
                .subscribeOn(Schedulers.io()).subscribe(ignored -> { }, err -> onRemoveTagsClubsLoadError((Throwable) err), () -> removeTagsFromCloudAndReset(type)));
    }

    private void onRemoveTagsClubsLoadError(Throwable err) {
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        ((MedallionSettingsNavigator) getNavigator()).showLoadError();
    }

    private void removeTagsFromCloudAndReset(MedallionType type) {
        if (!removeProTagsFromCloud()) {
            ((MedallionSettingsNavigator) getNavigator()).hideProgress();
            ((MedallionSettingsNavigator) getNavigator()).showNetworkError();
        } else {
            // Only a stored MedallionDevice with device number 0 is removed.
            BaseDevice oldMedallion = ActionRepository.findByNumber(0L, MedallionDevice.class);
            if (oldMedallion != null) {
                oldMedallion.remove();
            }
            // A second club load follows, and only its completion opens the setup screen.
            executor.execute(() -> resetAndSetupDevice(type));
        }
    }

    private void resetAndSetupDevice(MedallionType type) {
        setDisposable(createClubsObservable()
            .subscribeOn(Schedulers.io()).subscribe(ignored -> { }, err -> {
                onSetupError((Throwable) err); }, () -> {
                setupNewDevice(type); }));
    }

    private void onSetupError(Throwable err) {
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        ((MedallionSettingsNavigator) getNavigator()).showNetworkError();
    }

    /**
     * Starts replacing the current device with one found by its advertisements. Bluetooth must be
     * on, or the user is asked and the method re-entered on consent. The chooser dialog receives a
     * list that onBluetoothEnabledForAdvertise fills as advertisements arrive; one local container
     * holds the scan so that both choosing and cancelling stop it. medallion must be non-null,
     * since its toString is logged first.
     */
    public final void replaceMedallion() {
        Logger4.info(debugTag, "replaceMedallion() currMed is " + medallion.toString());
        if (!BluetoothController.getInstance().isEnabled()) {
            Logger4.info(debugTag, "replaceMedallion() BT not enabled");
            addDisposable(((MedallionSettingsNavigator) getNavigator()).requestBluetoothEnabled()
                    .subscribe(enabled -> onBluetoothEnabledForReplace((Boolean) enabled)));
            return;
        }

        // An inactive link is closed but not reopened here; doReplaceMedallion reconnects later.
        if (!isMedallionActive()) {
            disconnectMedallion();
        }

        final CompositeDisposable compositeDisposable = new CompositeDisposable();
        final androidx.databinding.ObservableArrayList advertisements = new androidx.databinding.ObservableArrayList();
        ((MedallionSettingsNavigator) getNavigator()).showDeviceChooser(
                (dialog, which) -> onReplaceChoice(dialog, which),
                dialog -> onDeviceChoiceCanceled(compositeDisposable, dialog),
                advertisements,
                (bonded, event) -> onDeviceChosen(compositeDisposable, bonded, event));
        // Bluetooth is already on at this point; the result of this second request gates the
        // advertisement scan.
        compositeDisposable.add(((MedallionSettingsNavigator) getNavigator()).requestBluetoothEnabled()
                .subscribe(result -> onBluetoothEnabledForAdvertise(compositeDisposable, advertisements, (Boolean) result)));
    }

    /**
     * The chooser's button leads to the not-connected dialog, whose retry restarts
     * replaceMedallion.
     */
    private void onReplaceChoice(DialogInterface dialog, int which) {
        ((MedallionSettingsNavigator) getNavigator()).showNotConnectedDialog((dialog1, which1) -> onReplaceRetry(dialog1, which1));
    }

    private void onReplaceRetry(DialogInterface dialog, int which) {
        replaceMedallion();
    }

    private void onBluetoothEnabledForReplace(Boolean enabled) {
        if (enabled) {
            replaceMedallion();
        } else {
            ((MedallionSettingsNavigator) getNavigator()).hideProgress();
            Logger4.info(debugTag, "replaceMedallion() user do not want enable BT");
        }
    }

    public final void resetMedallion() {
        Logger4.info(debugTag, "resetMedallion()");
        executor.execute(() -> loadClubsAndReset());
    }

    private void loadClubsAndReset() {
        setDisposable(createClubsObservable()
                .subscribeOn(Schedulers.io()).subscribe(ignored -> { }, err -> onResetClubsLoadError((Throwable) err), () -> resetMedallionStep()));
    }

    private void onResetClubsLoadError(Throwable err) {
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        ((MedallionSettingsNavigator) getNavigator()).showLoadError();
    }

    /**
     * Opens an advertisement socket for the current medallion's info and appends each
     * advertisement from connect(-1L) to the chooser list. A scan error closes the socket and
     * offers a retry that restarts replaceMedallion; a refusal to enable Bluetooth only hides
     * progress.
     */
    private void onBluetoothEnabledForAdvertise(CompositeDisposable compositeDisposable, androidx.databinding.ObservableArrayList advertisements, Boolean enabled) {
        if (!enabled) {
            ((MedallionSettingsNavigator) getNavigator()).hideProgress();
            return;
        }
        MedallionClient socket;
        try {
            socket = BluetoothConnectorProvider.get(context.getApplicationContext()).openAdvertisementSocket(medallion.getInfo());
        } catch (BluetoothNotSupportException e) {
            throw new RuntimeException("cannot get advertise socket", e);
        }
        final MedallionClient conn = socket;
        Observable observable = conn.connect(-1L);
        compositeDisposable.add(observable.subscribe(ad -> advertisements.add(ad), err -> onAdvertiseError(compositeDisposable, conn, (Throwable) err)));
    }

    private void onAdvertiseError(CompositeDisposable compositeDisposable, MedallionClient connection, Throwable err) {
        Logger4.error(debugTag, "replaceMedallion() Receive error while listening medallion advertisement");
        compositeDisposable.clear();
        connection.close();
        ((MedallionSettingsNavigator) getNavigator()).showRetryDialog((dialog, which) -> onAdvertiseRetry(dialog, which), null);
    }

    private void onAdvertiseRetry(DialogInterface dialog, int which) {
        replaceMedallion();
    }

    /**
     * Stops the scan, builds the device info from the advertisement's tag kind and device, and
     * reads the medallion id from the advertisement data; unparseable data becomes a
     * RuntimeException.
     */
    private void onDeviceChosen(CompositeDisposable compositeDisposable, boolean bonded, AdvertisementMessage event) {
        Logger4.info(debugTag, "replaceMedallion() device choose" + event.getDevice());
        compositeDisposable.clear();
        try {
            Logger4.info("MEDALLION", "===> " + event.getDevice());
            Logger4.info("MEDALLION", "DATA " + event.getData());
            doReplaceMedallion((DeviceWithCustomService) event.getTag().createInfo(event.getDevice()), new AdvertisementParser(event.getData()).getMedallionId());
        } catch (BluetoothInvalidDataException e) {
            throw new RuntimeException("This should not be happen", e);
        }
    }

    private void onDeviceChoiceCanceled(CompositeDisposable compositeDisposable, DialogInterface dialog) {
        Logger4.info(debugTag, "replaceMedallion() choice canceled ");
        ((MedallionSettingsNavigator) getNavigator()).hideProgress();
        compositeDisposable.clear();
    }

    /**
     * Replaces the current device with the chosen one. After the Bluetooth check and a reconnect
     * of the current link, an unbonded device is bonded first and this method re-entered from the
     * bond callback. A Live2 current device is swapped in the repository directly; a
     * medallion-type device first has its tag list written to the new device and is swapped in
     * onTagsWritten. A current device that is neither has no further step here.
     */
    public final void doReplaceMedallion(DeviceWithCustomService info, long medallionId) {
        Logger4.info(debugTag, "doReplaceMedallion()  medID = " + medallionId + " info = " + info);
        BluetoothController controller = BluetoothController.getInstance();
        if (!BluetoothController.getInstance().isEnabled()) {
            Logger4.info(debugTag, "doReplaceMedallion() BT not enabled");
            addDisposable(((MedallionSettingsNavigator) getNavigator()).requestBluetoothEnabled()
                    .subscribe(enabled -> onBluetoothResultForReplace(info, medallionId, (Boolean) enabled)));
            return;
        }
        if (!controller.isEnabled()) {
            Logger4.info(debugTag, "doReplaceMedallion() BT not enabled");
            addDisposable(((MedallionSettingsNavigator) getNavigator()).requestBluetoothEnabled()
                    .subscribe(enabled -> onBluetoothResultForReplaceIfAttached(info, medallionId, (Boolean) enabled)));
            return;
        }
        ((MedallionSettingsNavigator) getNavigator()).showProgress();
        if (!isMedallionActive()) {
            disconnectMedallion();
            connectToMedallion();
        }
        // Bond state updates go to onBondStateChanged, which re-enters this method once bonded.
        if (!controller.isBonded(info.getDevice())) {
            Logger4.info(debugTag, "doReplaceMedallion()  device not bonded, try to bond it");
            controller.bond(info.getDevice()).subscribe(state -> onBondStateChanged(info, medallionId, controller, (Integer) state));
            return;
        }
        // The Live2 path writes no tags: stored devices are removed and a DeviceLookup with the
        // new id and address becomes the selection.
        if (TagUtils.isLive2Tag(medallion)) {
            // Old info is read before removeAll so medallionReplaced can still compare addresses
            // and reset the old device.
            DeviceWithCustomService oldInfo = ((DeviceLookup) medallion).getDeviceInfo();
            ActionRepository.removeAll(BaseDevice.class);
            setMedallion(DeviceLookup.create(medallionId, info.getDevice().getAddress()));
            medallionReplaced(oldInfo);
            return;
        }
        if (TagUtils.isMedallionTag(medallion)) {
            // Each tag becomes a pair of tag id and user equipment id for TagWriter.
            List list = new ArrayList<>();
            for (TagRecord tag : (List<TagRecord>) ((MedallionDevice) medallion).getTags()) {
                list.add(new QueuedRequest(Long.valueOf(tag.getTagId()), Long.valueOf(tag.getUserEquipmentId())));
            }
            Logger4.warn(MedallionSettingsPresenter.class.getName(), "TAGS = " + list);
            // A write error offers a retry that restarts doReplaceMedallion from its Bluetooth
            // check; completion hands over to onTagsWritten.
            TagWriter.writeTags(list, info, debugTag)
                    .subscribe(result -> {},
                            err -> onWriteTagsError(medallionId, info, err), () -> onTagsWritten(medallionId, info));
        }
    }

    private void onBluetoothResultForReplace(DeviceWithCustomService info, long medallionId, Boolean enabled) {
        if (enabled) {
            doReplaceMedallion(info, medallionId);
        } else {
            ((MedallionSettingsNavigator) getNavigator()).hideProgress();
            Logger4.info(debugTag, "doReplaceMedallion() user do not want enable BT");
        }
    }

    private void onBluetoothResultForReplaceIfAttached(DeviceWithCustomService info, long medallionId, Boolean enabled) {
        if (isNavigatorDetached()) {
            return;
        }
        if (enabled) {
            doReplaceMedallion(info, medallionId);
        } else {
            ((MedallionSettingsNavigator) getNavigator()).hideProgress();
            Logger4.info(debugTag, "doReplaceMedallion() user do not want enable BT");
        }
    }

    /**
     * BONDING is only logged. BONDED re-enters doReplaceMedallion after 5000; NONE schedules a log
     * dump, turns the adapter off and back on after 500, and offers a retry.
     */
    private void onBondStateChanged(DeviceWithCustomService info, long medallionId, BluetoothController controller, Integer state) {
        Logger4.info(debugTag, "doReplaceMedallion()  Device bonded process = "
                + (state.intValue() == BluetoothDevice.BOND_BONDED ? "BONDED"
                : state.intValue() == BluetoothDevice.BOND_BONDING ? "BONDING"
                : state.intValue() == BluetoothDevice.BOND_NONE ? "NONE" : "UNDEFINED"));
        if (state.intValue() == BluetoothDevice.BOND_BONDED) {
            ActionRepository.handler.postDelayed(() -> retryReplace(info, medallionId), 5000L);
        } else if (state.intValue() == BluetoothDevice.BOND_NONE) {
            Logger4.warn(debugTag, "doReplaceMedallion() Cannot pair medallion med ID  id = " + medallionId + "  info = " + info);
            LogDumpService.scheduleDump("Settings_MedallionPairProblem");
            ActionRepository.post(controller::disableAdapter);
            ActionRepository.postDelayed(() -> controller.enableAdapter(), 500L);
            ((MedallionSettingsNavigator) getNavigator()).showRetryDialog((dialog, which) -> onPairingRetry(info, medallionId, dialog, which), null);
        }
    }

    private void retryReplace(DeviceWithCustomService info, long medallionId) {
        doReplaceMedallion(info, medallionId);
    }

    private void onPairingRetry(DeviceWithCustomService info, long medallionId, DialogInterface dialog, int which) {
        ((MedallionSettingsNavigator) getNavigator()).showProgress();
        doReplaceMedallion(info, medallionId);
    }

    private void onWriteTagsError(long medallionId, DeviceWithCustomService info, Throwable err) {
        Logger4.warn(debugTag, "doReplaceMedallion() cannot write data to medallion, id = " + medallionId + "  info = " + info);
        LogDumpService.scheduleDump("MedallionWriteTags");
        ((MedallionSettingsNavigator) getNavigator()).showRetryDialog((dialog, which) -> onWriteTagsRetry(info, medallionId, dialog, which), null);
    }

    private void onWriteTagsRetry(DeviceWithCustomService info, long medallionId, DialogInterface dialog, int which) {
        ((MedallionSettingsNavigator) getNavigator()).showProgress();
        doReplaceMedallion(info, medallionId);
    }

    /**
     * Swaps in a new record for the replacement device and copies the old tags onto it. The tag
     * list and old info are read before removeAll, then each tag is re-added with its equipment
     * ids, device and status. Pro and Kzn records are handled here; any other kind goes straight
     * to medallionReplaced.
     */
    private void onTagsWritten(long medallionId, DeviceWithCustomService info) {
        Logger4.info(debugTag, "doReplaceMedallion() write to medallion successful medallion, id = " + medallionId + "  info = " + info);
        DeviceWithCustomService oldInfo = ((MedallionDevice) medallion).getDeviceInfo();
        if (TagUtils.isProTag(medallion)) {
            List tags = ((ProMedallionDevice) medallion).getTags();
            ActionRepository.removeAll(BaseDevice.class);
            setMedallion(ProMedallionDevice.createAndStore(medallionId, info.getDevice().getAddress()));
            for (TagRecord tag : (List<TagRecord>) tags) {
                ((ProMedallionDevice) medallion).addEquipment(tag.getTagId(), tag.getUserEquipmentId(), tag.getEquipmentSubtypeId(), tag.getDevice())
                        .updateStatus(tag.getFirmwareVersion(), tag.getBatteryLevel(), tag.getTimestampDate());
            }
        } else if (TagUtils.isKznTag(medallion)) {
            List tags = ((KznItem) medallion).getTags();
            ActionRepository.removeAll(BaseDevice.class);
            setMedallion(KznItem.createLocal(medallionId, info.getDevice().getAddress()));
            for (TagRecord tag : (List<TagRecord>) tags) {
                ((KznItem) medallion).addEquipment(tag.getTagId(), tag.getUserEquipmentId(), tag.getEquipmentSubtypeId(), tag.getDevice())
                        .updateStatus(tag.getFirmwareVersion(), tag.getBatteryLevel(), tag.getTimestampDate());
            }
        }
        Logger4.info(debugTag, "doReplaceMedallion() new medallion was saved, med = " + medallion.toString());
        medallionReplaced(oldInfo);
    }

    /**
     * Finishes a replacement. Inherited disposables are cleared; if the device address changed,
     * all shot data is cleared and the old device gets a factory reset. Listeners are notified,
     * the record re-read and the link reopened, logs are downloaded and sent, and the replaced
     * dialog appears after 3000 ms from a scheduled executor thread rather than the caller's
     * thread.
     */
    public final void medallionReplaced(DeviceWithCustomService oldInfo) {
        Logger4.info(debugTag, "medallionReplaced() medallion was replaces, med = " + medallion.toString());
        disposables.clear();
        // A replacement with the same device address keeps the shot data and leaves the old device
        // untouched.
        if (!medallion.getDevice().equals(oldInfo.getDevice())) {
            DeviceStateManager.getInstance().clearAllData();
            resetOldMedallion(oldInfo);
        }
        ActionRepository.notifyDevicesChanged();
        refreshCurrentDevice();
        disconnectMedallion();
        connectToMedallion();
        new MedallionLogsDownload(medallion.getDevice(), new SendLogsAction(false)).execute();
        ScheduledExecutorService replacedTimer = Executors.newSingleThreadScheduledExecutor();
        replacedTimer.schedule(() -> {
            showReplacedDialog();
        }, 3000L, TimeUnit.MILLISECONDS);
        // the delayed dialog still comes; the thread ends after it
        replacedTimer.shutdown();
    }

    private void showReplacedDialog() {
        ((MedallionSettingsNavigator) getNavigator()).showMedallionReplacedDialog((dialog, which) -> onReplaceDoneConfirmed(dialog, which));
    }

    /**
     * In choice mode the new device is returned to the caller; otherwise the settings screen is
     * redrawn.
     */
    private void onReplaceDoneConfirmed(DialogInterface dialog, int which) {
        if (justChoiceDevice) {
            Bundle result = new Bundle();
            result.putParcelable(KEY_MEDALLION_DEVICE, medallion.getDevice());
            ((MedallionSettingsNavigator) getNavigator()).finishWithResult(true, result);
        } else {
            ((MedallionSettingsNavigator) getNavigator()).refresh();
        }
    }

    /**
     * Offers two paths: unpairing through doUnpairMedallion, or replacing through
     * replaceMedallion.
     */
    public void unpairMedallion() {
        Logger4.info(debugTag, "unpairMedallion()");
        ((MedallionSettingsNavigator) getNavigator()).showUnpairDialog(
                (dialog, which) -> onUnpairAccepted(dialog, which),
                (dialog, which) -> onReplaceAccepted(dialog, which));
    }

    private void onUnpairAccepted(DialogInterface dialog, int which) {
        doUnpairMedallion();
    }

    private void onReplaceAccepted(DialogInterface dialog, int which) {
        replaceMedallion();
    }

    /**
     * Factory-resets the current device and then resets locally. Bluetooth must be on, or the user
     * is asked and the method re-entered. One reconnect is tried when inactive; if still inactive,
     * the not-connected dialog offers a retry. Otherwise the reset command is sent after
     * subscribing to replies, and its acknowledgement leads to resetMedallion.
     */
    public final void doUnpairMedallion() {
        Logger4.info(debugTag, "doUnpairMedallion()");
        if (!BluetoothController.getInstance().isEnabled()) {
            Logger4.info(debugTag, "doUnpairMedallion() BT not enabled");
            addDisposable(((MedallionSettingsNavigator) getNavigator()).requestBluetoothEnabled()
                    .subscribe(enabled -> onBluetoothEnabledForUnpair((Boolean) enabled)));
            return;
        }
        if (!isMedallionActive()) {
            disconnectMedallion();
            connectToMedallion();
        }
        if (!isMedallionActive()) {
            ((MedallionSettingsNavigator) getNavigator()).showNotConnectedDialog((dialog, which) -> onUnpairRetry(dialog, which));
        } else {
            ((MedallionSettingsNavigator) getNavigator()).showProgress();
            try {
                final BluetoothCommandSocket socket = BluetoothController.getInstance().openSocket(getMedallion().getInfo());
                addDisposable(socket.notifications(15000L)
                        .subscribe(data -> onFactoryResetWritten(socket, data),
                                err -> {
                                    socket.close();
                                    onUnpairError(err);
                                }));
                socket.send(new BluetoothMessage(BluetoothMessage.WriteCommandType.WRITE_MEDALLION_REMY_FACTORY_RESET));
            } catch (BluetoothNotSupportException e) {
                Logger4.errorWithCause(debugTag, "Receive error while unpairing medallion", e);
                // Without Bluetooth support the unpair dialog is shown again.
                unpairMedallion();
            }
        }
    }

    private void onBluetoothEnabledForUnpair(Boolean enabled) {
        if (enabled) {
            doUnpairMedallion();
        } else {
            ((MedallionSettingsNavigator) getNavigator()).hideProgress();
            Logger4.info(debugTag, "doUnpairMedallion() user do not want enable BT");
        }
    }

    /**
     * A still inactive link offers two ways on: try unpairing again, or reset locally without
     * reaching the device.
     */
    private void onUnpairRetry(DialogInterface dialog, int which) {
        if (isMedallionActive()) {
            doUnpairMedallion();
        } else {
            ((MedallionSettingsNavigator) getNavigator()).showRetryDialog(
                    (dialog1, which1) -> onUnpairConfirmed(dialog1, which1),
                    (dialog1, which1) -> onResetRequested(dialog1, which1));
        }
    }

    private void onUnpairConfirmed(DialogInterface dialog, int which) {
        doUnpairMedallion();
    }

    /**
     * Local reset only: the link is closed and the cloud associations and stored records are
     * cleared, but no command reaches the device.
     */
    private void onResetRequested(DialogInterface dialog, int which) {
        disconnectMedallion();
        resetMedallion();
    }

    /**
     * Only the acknowledgement of the reset command counts; the inherited disposables, socket and
     * link are then closed before the local reset.
     */
    private void onFactoryResetWritten(BluetoothCommandSocket socket, BluetoothMessage msg) {
        if (msg.getCommand() == BluetoothMessage.WriteCommandType.WRITE_MEDALLION_REMY_FACTORY_RESET) {
            disposables.clear();
            socket.close();
            disconnectMedallion();
            resetMedallion();
        }
    }

    /**
     * A failed reset command schedules a log dump, sends logs and returns to the unpair dialog.
     */
    private void onUnpairError(Throwable err) {
        err.printStackTrace();
        LogDumpService.scheduleDump("MedallionUnPairFails");
        new SendLogsAction(false).execute();
        disposables.clear();
        unpairMedallion();
    }

    /**
     * Local part of a reset, run after clubs load. Cloud associations must be removed first; on
     * failure nothing local changes. Then the stored record is removed, all shot data cleared, the
     * selection dropped, the screen re-synced and the bond removed after 500. The device must be a
     * MedallionDevice, since it is cast.
     */
    private void resetMedallionStep() {
        if (!removeProTagsFromCloud()) {
            ((MedallionSettingsNavigator) getNavigator()).hideProgress();
            ((MedallionSettingsNavigator) getNavigator()).showNetworkError();
        } else {
            MedallionDevice hardwareMedallion = (MedallionDevice) getMedallion();
            // The BluetoothDevice is kept before the record is removed so the delayed bond removal
            // still has it.
            BluetoothDevice device = hardwareMedallion.getDevice();
            hardwareMedallion.remove();
            DeviceStateManager.getInstance().clearAllData();
            setMedallion(null);
            refreshCurrentDevice();
            ActionRepository.handler.postDelayed(() -> removeBond(device), 500);
            ((MedallionSettingsNavigator) getNavigator()).showResetDoneDialog((dialog, which) -> onResetAccepted(dialog, which));
        }
    }

    private void onResetAccepted(DialogInterface dialog, int which) {
        new SendLogsAction(false).execute();
        ((MedallionSettingsNavigator) getNavigator()).finishWithResult(true, null);
    }

    public static void removeBond(BluetoothDevice device) {
        BluetoothController.getInstance().removeBond(device);
    }

    /**
     * Removes the bond of the old device unless the navigator is detached by then.
     */
    private void reconnectOldMedallion(DeviceWithCustomService oldMedallion) {
        if (isNavigatorDetached()) {
            return;
        }
        BluetoothController.getInstance().removeBond(oldMedallion.getDevice());
    }

    private void scheduleOldMedallionReset(DeviceWithCustomService oldMedallion) {
        ActionRepository.handler.postDelayed(() -> reconnectOldMedallion(oldMedallion), 1000L);
    }

    /**
     * Sends a factory reset to the replaced device over a new command socket and later removes its
     * bond; with Bluetooth off nothing happens. The bond removal is scheduled by doOnTerminate,
     * which RxJava runs on completion or error but not on disposal, so clearing the container
     * after the acknowledgement does not schedule it by itself.
     */
    public final void resetOldMedallion(DeviceWithCustomService oldMedallion) {
        Logger4.info(debugTag, "resetOldMedallion() , oldMedallion = " + oldMedallion);
        BluetoothController controller = BluetoothController.getInstance();
        if (!controller.isEnabled()) {
            Logger4.info(this.debugTag, "resetOldMedallion() BT not enabled");
            return;
        }
        try {
            final CompositeDisposable compositeDisposable = new CompositeDisposable();
            final BluetoothCommandSocket socket = controller.openSocket(oldMedallion);
            compositeDisposable.add(socket.notifications(15000L).doOnTerminate(() -> scheduleOldMedallionReset(oldMedallion)).subscribe(data -> onOldMedallionReset(oldMedallion, compositeDisposable, socket, data), err -> {
                Logger4.warnWithCause(debugTag, "resetOldMedallion() , cannot reset oldMedallion ", err);
                compositeDisposable.clear();
                socket.close();
            }));
            socket.send(new BluetoothMessage(BluetoothMessage.WriteCommandType.WRITE_MEDALLION_REMY_FACTORY_RESET));
        } catch (BluetoothNotSupportException e) {
            Logger4.errorWithCause(this.debugTag, "Handled - resetOldMedallion:" + e, e);
        }
    }

    /**
     * Only the reset acknowledgement counts; other commands on the stream are ignored.
     */
    private void onOldMedallionReset(DeviceWithCustomService oldMedallion, CompositeDisposable compositeDisposable, BluetoothCommandSocket socket, BluetoothMessage msg) {
        if (msg.getCommand() == BluetoothMessage.WriteCommandType.WRITE_MEDALLION_REMY_FACTORY_RESET) {
            Logger4.info(debugTag, "resetOldMedallion() , oldMedallion was RESET!!! = " + oldMedallion);
            compositeDisposable.clear();
            socket.close();
        }
    }

    /**
     * Reads a tag firmware file for testing: the newest tag_ file from the app storage FW folder,
     * else from the public Downloads folder. A name such as tag_1_2_3.bin gives the version 1.2.3.
     * The whole file is read into memory, and any IOException returns null.
     */
    public final ClubSelection getTestTagFirmware() {
        File storageDir = StorageUtils.getStorageDir(MelriRiaApplication.getInstance());
        File firmwareFile = findFirmwareFile(new File(storageDir.getAbsolutePath() + "/FW/"));
        if (firmwareFile == null) {
            firmwareFile = findFirmwareFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        }
        if (firmwareFile == null) {
            return null;
        }
        // strip the "tag_" prefix and the four-character extension; '_' separates the version parts
        String name = firmwareFile.getName().substring(4);
        String version = name.substring(0, name.length() - 4).replace("_", ".").replace(" ", "").trim();
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(firmwareFile);
            // The buffer is sized from the file length cast to int.
            byte[] data = new byte[(int) firmwareFile.length()];
            stream.read(data);
            return new ClubSelection("0x30", version, data);
        } catch (IOException e) {
            Logger4.errorWithCause(debugTag, "Handled - getTestTagFW:" + e, e);
            return null;
        } finally {
            StreamUtils.closeQuietly(stream);
        }
    }

    /**
     * Shows CHOICE_DEVICE in choice mode, otherwise the settings of the current device, or
     * CHOICE_DEVICE when none is set; the device number is passed as device_id when a device
     * exists. With a device outside choice mode, Bluetooth is requested and granting it
     * reconnects.
     */
    public final void showInitialScreen() {
        Bundle params = null;
        if (medallion != null) {
            params = new Bundle();
            params.putLong("device_id", medallion.getDeviceNumber());
        }
        if (justChoiceDevice) {
            showDialog(SettingsScreen.CHOICE_DEVICE, params, false);
            return;
        }
        showDialog(medallion != null ? SettingsScreen.MEDALLION_SETTINGS :
                SettingsScreen.CHOICE_DEVICE, params, false);

        if (medallion != null) {
            addDisposable(((MedallionSettingsNavigator) getNavigator()).requestBluetoothEnabled().subscribe(result -> {
                onReconnectRequested((Boolean) result); }));
        }
    }

    private void onReconnectRequested(Boolean accepted) {
        if (accepted) {
            connectToMedallion();
        }
    }

    /**
     * The info screen gets a freshly computed offline round state before it is shown; other
     * screens are shown as they are.
     */
    public final void showDialog(SettingsScreen screen, Bundle params, boolean recreate) {
        if (screen == SettingsScreen.MEDALLION_INFO) {
            updateOfflineRoundsStats();
        }
        ((MedallionSettingsNavigator) getNavigator()).showScreen(screen, params, recreate);
    }

    public void showMedallionInfo() {
        showDialog(SettingsScreen.MEDALLION_INFO, null, true);
    }
}
