package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import io.reactivex.Observable;

/**
 * The plain dialogs of the device screens (DeviceFileList, BluetoothDiscoveryFragment): an error
 * or a message with a title and an OK button, and the progress dialog of a transfer (a percentage
 * and a line of text that both change while it runs).
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** An error with its title; shown as a dialog over an activity, as a toast otherwise. */
    public static void showSimpleError(Context context, CharSequence title, CharSequence message) {
        show(context, title, message, true);
    }

    /** A message with its title; shown as a dialog over an activity, as a toast otherwise. */
    public static void showSimpleMessage(Context context, CharSequence title, CharSequence message) {
        show(context, title, message, false);
    }

    private static void show(Context context, CharSequence title, CharSequence message, boolean error) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(() -> {
                RemyDialogBuilder builder = DialogBuilder.create(activity, Observable.never());
                if (error) {
                    builder.showFailure();
                }
                builder.setTitle(title)
                        .setMessage(message)
                        .setTopButton(activity.getString(android.R.string.ok), (dialog, which) -> AppUtils.dismissDialogInterface(dialog))
                        .setAutoDismiss(true)
                        .build()
                        .show();
            });
            return;
        }
        Toaster.showMessageText(title + ": " + message, Toast.LENGTH_LONG);
    }

    /**
     * The progress dialog of a file transfer: {@code progress} emits the percentage done,
     * {@code text} the line under it (what is being transferred). It cannot be cancelled; the
     * screen closes it when the transfer ends.
     */
    public static DialogBuilder buildPromoDialog(Activity activity, Observable<?> lifecycle, Observable progress, Observable text) {
        return DialogBuilder.create(activity, lifecycle)
                .showLoading(progress)
                .setMessageObservable(text)
                .setAutoDismiss(false)
                .setOnCancelListener(null, false)
                .build();
    }
}
