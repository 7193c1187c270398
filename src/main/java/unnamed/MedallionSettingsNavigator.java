package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.databinding.ObservableArrayList;

import java.util.List;

import io.reactivex.Observable;

/** What MedallionSettingsPresenter asks of the device settings screen (DeviceSettingsActivity). */
public interface MedallionSettingsNavigator extends ScreenHistoryNavigator {

    void showPermissionDialog(DialogInterface.OnDismissListener arg0);
    void finishWithResult(boolean success, Bundle bundle);
    void showMedallionPermissionDialog(DialogInterface.OnDismissListener arg0);
    void showWalleSetup(BluetoothDeviceInfo arg0);
    void showSetupTypeDialog(DialogInterface.OnClickListener arg0, DialogInterface.OnClickListener arg1, DialogInterface.OnCancelListener arg2);
    void showDeviceSettings(BaseDevice arg0);
    void refresh();
    void showMedallionRemovedDialog(DialogInterface.OnDismissListener arg0);
    void openProSetup();
    void openLiveTwoSetup();
    void openKznSetup();
    void showNotConnectedDialog(DialogInterface.OnClickListener arg0);
    void showPairTagDialog(DialogInterface.OnClickListener arg0);
    void showTagPairing(List clubs, ClubSelection firmware, List tagIds, MedallionDevice medallion, DeviceRoundSetup onPaired);
    void hideProgress();
    void showMedallionNotConnected();
    void showSyncInProgressDialog(DialogInterface.OnCancelListener arg0);
    void showUploadOfflineRoundsDialog(DialogInterface.OnClickListener arg0);
    void showProgress();
    void showLoadError();
    void showNetworkError();
    void showRoundsUploadedDialog(DialogInterface.OnDismissListener arg0);
    void showUploadComplete();
    void showUploadFailedDialog(DialogInterface.OnClickListener arg0);
    void showTagPairedDialog(DialogInterface.OnClickListener arg0);
    void showClubChooser(TagRecord tag, DeviceRoundSetup onPaired);
    void openDfuScreen();
    /** Asks the golfer to turn Bluetooth on; true once it is on. */
    Observable requestBluetoothEnabled();
    void showRetryDialog(DialogInterface.OnClickListener arg0, DialogInterface.OnClickListener arg1);
    void showMedallionReplacedDialog(DialogInterface.OnClickListener arg0);
    void showUnpairDialog(DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2);
    void showResetDoneDialog(DialogInterface.OnClickListener arg0);

    /** A paired tag's actions; a null listener leaves its action out. */
    void showTagDialog(TagRecord tag, Clock club, DialogInterface.OnClickListener select, DialogInterface.OnClickListener replace, DialogInterface.OnClickListener testFirmware);

    /** Runs a tag's firmware update; listener hears how it goes. */
    void showTagFirmwareUpdate(TagRecord tag, Clock club, ClubSelection firmware, boolean test, SelectionListener listener);

    /** The medallions that advertise nearby (medallions), to choose one. */
    void showDeviceChooser(DialogInterface.OnClickListener onChoice, DialogInterface.OnCancelListener onCancel, ObservableArrayList medallions, MedallionActionHandler onChosen);

    void showScreen(SettingsScreen screen, Bundle args, boolean withHistory);
}
