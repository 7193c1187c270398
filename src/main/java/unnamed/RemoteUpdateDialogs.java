package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import io.reactivex.Observable;

import org.melriria.game.R;

/**
 * Where a device flow shows its dialogs: a screen overrides onDialogCreated or onShowDialog (shown
 * as it is otherwise), and onDialogCancelled or onDismissDialog. Also builds the firmware update
 * question.
 */
public abstract class RemoteUpdateDialogs {

    protected final Activity activity;

    public RemoteUpdateDialogs(Activity activity) {
        this.activity = activity;
    }

    public void onDialogCreated(DialogBuilder dialog) {
        onShowDialog(dialog);
    }

    public void onShowDialog(DialogBuilder dialog) {
        dialog.show();
    }

    public void onDialogCancelled() {
        onDismissDialog();
    }

    public void onDismissDialog() {
    }

    /** Asks whether to install the firmware that is ready; onUpdate hears the answer "update". */
    public static DialogBuilder create(Activity activity, DialogInterface.OnClickListener onUpdate) {
        return DialogBuilder.create(activity, Observable.never())
                .setTitle(activity.getString(R.string.dialog_firmware_update_title))
                .setMessage(activity.getString(R.string.dialog_firmware_update_info, ""))
                .setTopButton(activity.getString(R.string.button_ok_caps), onUpdate)
                .setBottomButton(activity.getString(R.string.button_later), (dialog, which) -> dialog.dismiss())
                .build();
    }

    public static DialogBuilder createUpdateDialog(Activity activity, DialogInterface.OnClickListener onUpdate) {
        return create(activity, onUpdate);
    }

    public static DialogBuilder createRemoteUpdateDialog(Activity activity, DialogInterface.OnClickListener onUpdate) {
        return create(activity, onUpdate);
    }
}
