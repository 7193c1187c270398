package unnamed;

import android.content.DialogInterface;

import java.util.List;



/** What PairClubPresenter asks of the Pro setup screen (ProSetupActivity). */
public interface PairingView {

    void showLoading();
    void setDismissListener(DialogInterface.OnDismissListener dismissListener, boolean isNew);
    void setButtons(SetupActionButtons.BackChoice backChoice, SetupActionButtons.ButtonChoice buttonChoice);
    void showCurrent();
    List getHistory();
    void exitSetup();
    void popScreen();
    Observable getPresenter();
    void showInfo();
    void setNegativeListener(DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener);
    void showSkipped();
    void hideList();
    void showProgress();
    void setButtonListeners(DialogInterface.OnClickListener arg0, DialogInterface.OnDismissListener arg1);
    void showSaveDialog(DialogInterface.OnClickListener arg0);
    void showPaired();
    void setPositiveListener(DialogInterface.OnClickListener positiveListener);
}
