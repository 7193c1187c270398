package unnamed;

import android.content.DialogInterface;

import io.reactivex.Observable;

import java.util.List;

/** What PairClubPresenter asks of the Pro setup screen (ProSetupActivity), beside its dialogs. */
public interface PairingView extends DialogController {

    void setDismissListener(DialogInterface.OnDismissListener dismissListener, boolean isNew);
    void setButtons(DialogView.BackChoice backChoice, DialogView.ButtonChoice buttonChoice);
    /** The camera permission: true once granted. */
    Observable getPresenter();
    void showInfo();
    void setNegativeListener(DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener);
    void showSkipped();
    void hideList();
    void showProgress();
    void setPositiveListener(DialogInterface.OnClickListener positiveListener);
    void showList(List clubs, ClubSelection firmware, List tagIds, MedallionDevice medallion, DeviceRoundSetup onPaired);
    void showUpdateFailed(DialogInterface.OnDismissListener onDismissListener);
    void openSupportCenter();
}
