package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import java.util.List;

/** What MedallionSettingsPresenter asks of the device settings screen (DeviceSettingsActivity). */
public interface MedallionSettingsNavigator {

    void showPermissionDialog(DialogInterface.OnDismissListener arg0);
    void finishWithResult(boolean success, Bundle bundle);
    void showMedallionPermissionDialog(DialogInterface.OnDismissListener arg0);
    void showWalleSetup(BluetoothDeviceInfo arg0);
    void showSetupTypeDialog(DialogInterface.OnClickListener arg0, DialogInterface.OnClickListener arg1, DialogInterface.OnDismissListener arg2);
    void showDeviceSettings(BaseDevice arg0);
    List getScreenStack();
    void refresh();
    void showMedallionRemovedDialog(DialogInterface.OnDismissListener arg0);
    void openProSetup();
    void openLiveTwoSetup();
    void openKznSetup();
    void showNotConnectedDialog(DialogInterface.OnClickListener arg0);
    void showPairTagDialog(DialogInterface.OnClickListener arg0);
    void showTagPairing(List arg0, ClubSelection arg1, List arg2, MedallionDevice arg3, DialogInterface.OnClickListener arg4);
    void hideProgress();
    void showMedallionNotConnected();
    void showSyncInProgressDialog(DialogInterface.OnDismissListener arg0);
    void showUploadOfflineRoundsDialog(View.OnClickListener arg0);
    void showProgress();
    void showLoadError();
    void showNetworkError();
    void showRoundsUploadedDialog(DialogInterface.OnDismissListener arg0);
    void showUploadComplete();
    void showUploadFailedDialog(DialogInterface.OnClickListener arg0);
    void showTagPairedDialog(DialogInterface.OnClickListener arg0);
    void showClubChooser(TagRecord arg0, DialogInterface.OnClickListener arg1);
    void openDfuScreen();
    void requestBluetoothEnabled();
    void showRetryDialog(DialogInterface.OnClickListener arg0, DialogInterface.OnClickListener arg1);
    void showMedallionReplacedDialog(DialogInterface.OnClickListener arg0);
    void showUnpairDialog(DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2);
    void showResetDoneDialog(DialogInterface.OnClickListener arg0);
}
