/*
 * Contract for a screen navigator that also drives one dialog. It sets the positive, negative,
 * cancel and dismiss listeners, shows, dismisses, resets and clears the dialog, opens a confirm
 * dialog tied to a binder and an action handler, and builds a dialog view for an EquipmentItem as
 * an Observable.
 */
package unnamed;

import android.content.DialogInterface;

import io.reactivex.Observable;

public interface DialogController extends ScreenHistoryNavigator {

    void setPositiveButtonListener(DialogInterface.OnClickListener listener);

    void resetDialog();

    void setDismissListener(DialogInterface.OnDismissListener listener);

    void dismissDialog();

    void showDialog();

    void showConfirmDialog(DialogInterface.OnClickListener positiveButtonListener,
                           DialogInterface.OnCancelListener cancelListener,
                           androidx.databinding.ObservableArrayList binder, MedallionActionHandler actionTracker);

    void clearDialog();

    void setButtonListeners(DialogInterface.OnClickListener negative, DialogInterface.OnCancelListener cancel);

    Observable createDialogView(EquipmentItem value);
}
