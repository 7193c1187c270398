/*
 * Drives the setup flow for a BLE medallion, presenting a stack of LiveTwoStep screens through a
 * MedallionSetupView. start registers the presenter as a BLE connection listener, and
 * onNavigatorDetached removes it, so the two bracket its active life. Discovery results flow from
 * onDiscoverResult into tuneMedallion. onSetupComplete then saves the device on a background
 * thread, clears earlier device records and moves on to uploadOfflineRounds. Failures at each
 * stage log, schedule a log dump or upload device logs, and show dialogs whose static callbacks
 * route back into retryConnection, onDiscoverResult or medallionChose.
 */
package org.melriria.game.ui.live2.setup;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.melriria.game.R;
import org.melriria.game.data.model.UserTag;
import org.melriria.game.data.service.LogDumpService;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClubNameFormatter;
import unnamed.ConnectionInfo;
import unnamed.ConnectionManager;
import unnamed.DeviceLookup;
import unnamed.DeviceStateManager;
import unnamed.LogsUploadAction;
import unnamed.LogTag;
import unnamed.Logger4;
import unnamed.MedallionClubsPresenter;
import unnamed.MedallionDevice;
import unnamed.ScreenNavigator;
import unnamed.ServerApi;
import unnamed.AppUtils;
import unnamed.TagRepository;

public final class MedallionSetupPresenter extends MedallionClubsPresenter<MedallionSetupView> {

    public MedallionSetupPresenter(Context context, Bundle savedInstanceState) {
        super(context, savedInstanceState);
    }

    /**
     * No-op cancel listener passed to the connection problem dialog, so dismissing it without
     * choosing does nothing further.
     */
    public static final void onDialogIgnored(DialogInterface dialog) {
    }

    @Override
    public void start() {
        super.start();
        // Registered before any screen work so connection callbacks reach this presenter;
        // onNavigatorDetached removes the same listener.
        ConnectionManager.getInstance().addListener(ConnectionManager.ConnectionMode.BLE, this);

        Logger4.log(debugTag, "start()", null, 4, null);
        final MedallionSetupView view = requireNavigator();

        // An empty screen stack means setup is starting fresh, so the first step is pushed without
        // removing anything; otherwise the view is dismissed. Equipment loading runs in both
        // cases.
        if (view.getItems().size() == 0) {
            goToScreen(LiveTwoStep.CHARGE_MEDALLION_AND_QR_CODE_REQUEST, null, false);
        } else {
            view.dismiss();
        }
        loadEquipment();
    }

    @Override
    public CharSequence formatSubtitle(int active, int nonActive) {
        // Picks one of three messages. With nonActive at 0 or below the bag is empty. With
        // nonActive above 0 and active at 0, no club is active. Otherwise the active count is
        // emphasized and inserted into the ready-for-pair text, so active 3 and nonActive 2 yields
        // that text with "3" highlighted.
        CharSequence subtitle;
        if (nonActive > 0) {
            if (active == 0) {
                subtitle = getContext().getString(R.string.message_no_active_clubs_in_the_bag);
            } else {
                final String clubItems = new ClubNameFormatter(getContext(), Integer.toString(active)).emphasize().asString();
                subtitle = new ClubNameFormatter(getContext(), getContext().getString(R.string.message_live_two_clubs_ready_for_pair, clubItems)).build();
            }
        } else {
            subtitle = getContext().getString(R.string.message_no_clubs_in_the_bag);
        }
        return subtitle;
    }

    @Override
    public void onDiscoverResult(Long medallionId, ConnectionInfo connectionInfo) {
        if (connectionInfo == null) {
            // nothing was discovered: report the problem and offer a generic connection
            Logger4.log(debugTag, "discoverResult()", null, 4, null);
            LogDumpService.scheduleDump("MedallionDiscoverProblems");
            final MedallionSetupView view = requireNavigator();
            view.showConnectionProblemDialog(
                    (dialog, which) -> onGenericConnectionConfirmed(this, dialog, which),
                    MedallionSetupPresenter::onDialogIgnored);
            return;
        }
        // Tuning starts with an empty service list.
        ArrayList services = new ArrayList<>();
        tuneMedallion(medallionId, connectionInfo, services);
    }

    public final void showScreenButtons(LiveTwoStep screen) {
        MedallionSetupView view = requireNavigator();
        // Only the charge-and-scan step offers Skip beside Back; every other step shows Info
        // instead.
        switch (screen) {
            case CHARGE_MEDALLION_AND_QR_CODE_REQUEST:
                view.setButtons(MedallionSetupView.ButtonPosition.BUTTON_BACK,
                        MedallionSetupView.ButtonAction.BUTTON_SKIP
                );
                break;
            default:
                view.setButtons(MedallionSetupView.ButtonPosition.BUTTON_BACK,
                        MedallionSetupView.ButtonAction.BUTTON_INFO
                );
        }
    }

    public final void closeSetup() {
        // Closing setup only refreshes the view through dismissScreen; it does not pop a step
        // itself.
        dismissScreen();
    }

    @Override
    public void onClubSavedSuccess() {

    }

    @Override
    public void onClubsLoaded() {
    }

    @Override
    public Observable getEquipmentObservable() {
        // Equipment here is the user's tags of type LIVE2, requested under this presenter's debug
        // tag.
        return TagRepository.loadTags(UserTag.TagType.LIVE2, debugTag);
    }

    public final void dismissScreen() {
        final MedallionSetupView view = requireNavigator();
        view.refresh();
    }

    public final void hideProgress() {
        final MedallionSetupView view = requireNavigator();
        view.hideProgress();
    }

    public final void showConnectingGuide() {
        goToScreen(LiveTwoStep.MEDALLION_CONNECTING_GUIDE, null, true);
    }

    @Override
    public void onSetupComplete(long medallionId, final ConnectionInfo connectionInfo,
            String verFW, String verHW, Byte type, List hwFeatures) {
        // Firmware version, hardware version and type must all be present to save. If any is
        // missing, the user gets a problem dialog: its confirm repeats onDiscoverResult with the
        // same medallion id and connection, and its cancel hands that connection to medallionChose
        // with no device.
        if (verFW != null && type != null && verHW != null) {
            // save the medallion in background
            saveMedallionInBackground(medallionId, connectionInfo, verFW, verHW, type);
        } else {
            Logger4.log(debugTag, "onMedallionTuned() cannot update medallion", null, 4, null);
            LogDumpService.scheduleDump("MedallionUpdateProblem");
            final MedallionSetupView view = requireNavigator();
            view.showConnectionProblemDialog((dialog, which) -> onRetryDiscoverConfirmed(this, medallionId, connectionInfo, dialog, which), (dialog) -> onRetryDialogCancelled(this, connectionInfo, dialog));
        }
    }

    public final void saveMedallionInBackground(final long medallionId,
            final ConnectionInfo connectionInfo, final String verFW, final String verHW,
            final byte type) {
        // A fresh HandlerThread is started for each save. Calling quitSafely right after post
        // still lets the already queued save run, since it only drops messages due later; the
        // looper then stops so the thread ends.
        final HandlerThread thread = new HandlerThread("Remy setup Background");
        thread.start();
        final Handler saveHandler = new Handler(thread.getLooper());
        saveHandler.post(() -> saveNewMedallion(medallionId, connectionInfo, MedallionSetupPresenter.this, verHW, verFW, type));
        thread.quitSafely();
    }

    public final void goToScreen(LiveTwoStep scr, Bundle args, boolean removeScreen) {
        MedallionSetupView view = requireNavigator();
        // The && keeps get(0) from being reached when removeScreen is false, which is how start
        // can push the first step onto an empty stack. When the step being replaced is already on
        // top, the view is refreshed before navigating.
        if (removeScreen && view.getItems().get(0) == scr) {
            view.refresh();
        }
        view.goToScreen(scr, args, removeScreen);
    }

    public final void handleBackNavigation() {
        final MedallionSetupView view = requireNavigator();
        // The first item of the stack is taken as the current screen. Back from charge-and-scan
        // goes to the pairing guide, and back from the pairing guide goes to the clubs list. A
        // null or any other step ends setup by choosing a generic connection with no device.
        final List<LiveTwoStep> currentStack = view.getItems();
        final LiveTwoStep currentScreen = currentStack.get(0);
        if (currentScreen == null) {
            final ConnectionInfo ci = DeviceLookup.createGenericConnectionInfo(null);
            medallionChose(null, ci);
        } else if (currentScreen == LiveTwoStep.CHARGE_MEDALLION_AND_QR_CODE_REQUEST) {
            goToScreen(LiveTwoStep.CLUBS_PAIRING_GUIDE, null, true);
        } else if (currentScreen == LiveTwoStep.CLUBS_PAIRING_GUIDE) {
            goToScreen(LiveTwoStep.CLUBS_LIST_SETUP, null, true);
        } else {
            // close setup screen
            final ConnectionInfo ci = DeviceLookup.createGenericConnectionInfo(null);
            medallionChose(null, ci);
        }
    }

    public static final void saveNewMedallion(final long medallionId,
            final ConnectionInfo connectionInfo,
            final MedallionSetupPresenter presenter, final String verHW,
            final String verFW, final byte type) {
        // Every stored device lookup is removed, with device state cleared alongside, so only the
        // newly saved medallion remains once it is stored under its Bluetooth address.
        List<DeviceLookup> lookups = DeviceLookup.listAll();

        for (DeviceLookup lookup : lookups) {
            lookup.remove();
            DeviceStateManager.getInstance().clear();
        }

        BluetoothDevice dev = connectionInfo.getDevice();
        MedallionDevice med = DeviceLookup.saveMedallion(medallionId, dev.getAddress());
        Logger4.log(presenter.debugTag, "saveMedallionAndTags() new medallion saved! med = " + med, null, 4, null);
        // Only the hardware version, firmware version and type change here; the remaining fields
        // are written back from the saved record unchanged.
        med.update(med.getName(), med.getSerialNumber(), med.getModel(), verHW, verFW, med.getBatteryLevel(), type);
        // Continues on the same background thread into the config fetch and its dialogs.
        presenter.uploadOfflineRounds(medallionId, connectionInfo);
    }

    public final void promptConnectionFailure(final long medallionId,
            final ConnectionInfo connectionInfo) {
        // upload the device logs, then offer a retry
        BluetoothDevice dev = connectionInfo.getDevice();
        // The Bluetooth device's logs are uploaded first. When confirmed, the retry dialog then
        // re-runs retryConnection for the same medallion and connection.
        final LogsUploadAction action = new LogsUploadAction(dev, null, null);
        action.execute();
        final MedallionSetupView view = requireNavigator();
        view.showRetryDialog((dialog, which) -> onRetryConnectionConfirmed(this, medallionId, connectionInfo, dialog, which));
    }

    public static final void onRetryConnectionConfirmed(final MedallionSetupPresenter presenter,
            final long medallionId, final ConnectionInfo connectionInfo,
            DialogInterface dialog, int which) {
        AppUtils.dismissDialogInterface(dialog);
        presenter.retryConnection(medallionId, connectionInfo);
    }

    public static final void onGenericConnectionConfirmed(final MedallionSetupPresenter presenter, DialogInterface dialog,
            int which) {
        // A generic connection with no device lets setup continue without this medallion.
        ConnectionInfo ci = DeviceLookup.createGenericConnectionInfo(null);
        presenter.medallionChose(null, ci);
    }

    public static final void onRetryDialogCancelled(final MedallionSetupPresenter presenter,
            final ConnectionInfo connectionInfo, DialogInterface dialog) {
        presenter.medallionChose(null, connectionInfo);
    }

    public static final void onRetryDiscoverConfirmed(final MedallionSetupPresenter presenter,
            final long medallionId, final ConnectionInfo connectionInfo,
            DialogInterface dialog, int which) {
        presenter.onDiscoverResult(medallionId, connectionInfo);
    }

    public final void uploadOfflineRounds(final long medallionId,
            final ConnectionInfo connectionInfo) {
        try {
            // The app config reply decides the path. A "success" value of true uploads device logs
            // and offers a retry, while a null reply or false goes to promptConnectionFailure.
            // getBoolean throws JSONException when the key is absent or not a boolean, which lands
            // in the last catch.
            final JSONObject offlineRounds = ServerApi.fetchAppConfig(LogTag.create(debugTag, Log.INFO));
            if (offlineRounds != null && offlineRounds.getBoolean("success")) {
                BluetoothDevice dev = connectionInfo.getDevice();
                final LogsUploadAction action = new LogsUploadAction(dev, null, null);
                action.execute();
                final MedallionSetupView view = requireNavigator();
                view.showRetryDialog((dialog, which) -> onUploadRetryConfirmed(this, medallionId, connectionInfo, dialog, which));
            } else {
                promptConnectionFailure(medallionId, connectionInfo);
            }
        } catch (InterruptedException e) {
            Logger4.logError(debugTag, "Cannot upload offline round 1", e);
            promptConnectionFailure(medallionId, connectionInfo);
        } catch (ExecutionException e) {
            Logger4.logError(debugTag, "Cannot upload offline round 2", e);
            promptConnectionFailure(medallionId, connectionInfo);
        } catch (TimeoutException e) {
            Logger4.logError(debugTag, "Cannot upload offline round 3", e);
            promptConnectionFailure(medallionId, connectionInfo);
        } catch (JSONException e) {
            Logger4.logError(debugTag, "Cannot upload offline round 4", e);
            promptConnectionFailure(medallionId, connectionInfo);
        }
    }

    public static final void onUploadRetryConfirmed(final MedallionSetupPresenter presenter,
            final long medallionId, final ConnectionInfo connectionInfo,
            DialogInterface dialog, int which) {
        AppUtils.dismissDialogInterface(dialog);
        presenter.retryConnection(medallionId, connectionInfo);
    }

    @Override
    public void onNavigatorDetached() {
        // Removes the listener added in start before the parent tears down.
        ConnectionManager.getInstance().removeListener(this);
        super.onNavigatorDetached();
    }
}
