package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * A dialog built by RemyDialogBuilder, tied to the screen that shows it: it goes away when the
 * screen's lifecycle subject reports STOP or ends.
 */
public class DialogBuilder implements DialogInterface {

    /** Where the dialog sits in the window; both use the dialog theme of the builder's context. */
    public enum Gravity {
        TOP(0), CENTER(0);

        final int theme;

        Gravity(int theme) {
            this.theme = theme;
        }
    }

    private final Dialog dialog;
    private final Observable<?> lifecycle;
    private Disposable lifecycleSubscription;

    public DialogBuilder(Dialog dialog, Observable<?> lifecycle) {
        this.dialog = dialog;
        this.lifecycle = lifecycle;
    }

    public static RemyDialogBuilder create(Activity activity, Observable<?> lifecycle) {
        return new RemyDialogBuilder(activity, lifecycle);
    }

    /** A builder for a dialog that warns of a failure, with the failure icon and title. */
    public static RemyDialogBuilder createWarning(Activity activity, Observable<?> lifecycle) {
        return create(activity, lifecycle).showFailure();
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** Ties the dialog to another lifecycle subject, in place of the one it had. */
    public void attach(Observable<?> subject) {
        if (lifecycleSubscription != null) {
            lifecycleSubscription.dispose();
        }
        lifecycleSubscription = subject == null ? null : subject.subscribe(
                state -> {
                    if (state == ActivityState.STOP) {
                        dismiss();
                    }
                },
                error -> dismiss(),
                this::dismiss);
    }

    public void show() {
        if (lifecycleSubscription == null && lifecycle != null) {
            attach(lifecycle);
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void cancel() {
        dialog.cancel();
    }

    @Override
    public void dismiss() {
        if (lifecycleSubscription != null) {
            lifecycleSubscription.dispose();
            lifecycleSubscription = null;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
