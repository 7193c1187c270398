/*
 * Declares, without implementing, the calls a presenter makes to drive the device settings screen:
 * dialogs, progress and error notices, the setup wizards for each medallion kind, tag pairing and
 * firmware screens, and moves between settings screens. Answers come back through the platform's
 * DialogInterface listeners, through the DeviceRoundSetup, SelectionListener and
 * MedallionActionHandler callbacks passed in or, for Bluetooth, as an RxJava Observable.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.databinding.ObservableArrayList;

import java.util.List;

import io.reactivex.Observable;

/** What MedallionSettingsPresenter asks of the device settings screen (DeviceSettingsActivity). */
public interface MedallionSettingsNavigator extends ScreenHistoryNavigator {

    void showPermissionDialog(DialogInterface.OnDismissListener onDismissListener);
    void finishWithResult(boolean success, Bundle bundle);
    void showMedallionPermissionDialog(DialogInterface.OnDismissListener onDismissListener);
    void showWalleSetup(BluetoothDeviceInfo medallion);
    /**
     * Two click listeners stand for the two setup choices, and the cancel listener stands for
     * leaving without choosing.
     */
    void showSetupTypeDialog(DialogInterface.OnClickListener expressSetup, DialogInterface.OnClickListener fullSetup, DialogInterface.OnCancelListener onCancel);
    void showDeviceSettings(BaseDevice device);
    void refresh();
    void showMedallionRemovedDialog(DialogInterface.OnDismissListener onDismissListener);
    void openProSetup();
    void openLiveTwoSetup();
    void openKznSetup();
    void showNotConnectedDialog(DialogInterface.OnClickListener onClickListener);
    void showPairTagDialog(DialogInterface.OnClickListener onClickListener);
    /**
     * Takes the clubs, the tag firmware, the tag ids and the medallion to pair against, plus a
     * DeviceRoundSetup to report back through.
     */
    void showTagPairing(List clubs, ClubSelection firmware, List tagIds, MedallionDevice medallion, DeviceRoundSetup onPaired);
    void hideProgress();
    void showMedallionNotConnected();
    void showSyncInProgressDialog(DialogInterface.OnCancelListener onCancelListener);
    void showUploadOfflineRoundsDialog(DialogInterface.OnClickListener onClickListener);
    void showProgress();
    void showLoadError();
    void showNetworkError();
    void showRoundsUploadedDialog(DialogInterface.OnDismissListener onDismissListener);
    void showUploadComplete();
    void showUploadFailedDialog(DialogInterface.OnClickListener onClickListener);
    void showTagPairedDialog(DialogInterface.OnClickListener onClickListener);
    void showClubChooser(TagRecord tag, DeviceRoundSetup onPaired);
    void openDfuScreen();
    /** Asks the golfer to turn Bluetooth on; true once it is on. */
    Observable requestBluetoothEnabled();
    void showRetryDialog(DialogInterface.OnClickListener tryAgain, DialogInterface.OnClickListener unpair);
    void showMedallionReplacedDialog(DialogInterface.OnClickListener onClickListener);
    /**
     * Takes two click listeners, one for each answer to the unpair question.
     */
    void showUnpairDialog(DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2);
    void showResetDoneDialog(DialogInterface.OnClickListener onClickListener);

    /** A paired tag's actions; a null listener leaves its action out. */
    void showTagDialog(TagRecord tag, Clock club, DialogInterface.OnClickListener select, DialogInterface.OnClickListener replace, DialogInterface.OnClickListener testFirmware);

    /** Runs a tag's firmware update; listener hears how it goes. */
    void showTagFirmwareUpdate(TagRecord tag, Clock club, ClubSelection firmware, boolean test, SelectionListener listener);

    /** The medallions that advertise nearby (medallions), to choose one. */
    void showDeviceChooser(DialogInterface.OnClickListener onChoice, DialogInterface.OnCancelListener onCancel, ObservableArrayList medallions, MedallionActionHandler onChosen);

    void showScreen(SettingsScreen screen, Bundle args, boolean withHistory);
}
