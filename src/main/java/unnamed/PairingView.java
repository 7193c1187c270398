package unnamed;

import android.content.DialogInterface;

/** What PairClubPresenter asks of the Pro setup screen (ProSetupActivity), beside DialogView. */
public interface PairingView extends DialogView {

    void showUpdateFailed(DialogInterface.OnDismissListener onDismissListener);
    void openSupportCenter();
}
