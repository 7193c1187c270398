package unnamed;

import android.content.DialogInterface;

import java.util.List;

/** What ProClubPairPresenter asks of the KZN setup screen (KZNSetupActivity). */
public interface PairingView2 {

    void showClubListDialog(DialogInterface.OnDismissListener arg0, boolean arg1);
    void refreshViews();
    void setToolbarButtons(SetupActionButtons.BackChoice arg0, SetupActionButtons.ButtonChoice arg1);
    void showMedallionProblemDialog(DialogInterface.OnClickListener arg0, DialogInterface.OnDismissListener arg1);
    void showNewUserHint();
    List getScreenHistory();
    void showQrCodeReadSuccess();
    void showQrCodeErrorDialog(DialogInterface.OnClickListener arg0, DialogInterface.OnDismissListener arg1);
    void openSettings();
    void requestCameraPermission();
    void showNoPairedClubsMessage();
    void popScreen();
    void showCurrentScreen();
    void closeSetup();
    void showMedallionSavedDialog(DialogInterface.OnClickListener arg0);
    void refreshPairedClubs();
    void showClubPairedDialog(DialogInterface.OnClickListener arg0);
}
