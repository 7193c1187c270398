/*
 * Wraps a built dialog so that it closes when a piece of work ends, and passes DialogInterface
 * calls through to it. Builder collects the title, message, buttons and cancel flag on a builder
 * made from the activity and lifecycle, plus the optional work. build creates the dialog and, when
 * work was set, subscribes to that work at once. Both completion and error of the work call
 * dismiss, which first disposes that subscription and then closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * A dialog tied to its screen's lifecycle (it goes when the screen stops) and, optionally, to a
 * piece of work (it goes when the work ends).
 */
public class DialogHost implements DialogInterface {

    private final DialogBuilder dialog;
    private Disposable dependency;

    private DialogHost(DialogBuilder dialog, Observable<?> work) {
        this.dialog = dialog;
        if (work != null) {
            // Emitted values are ignored, since only the end of the work matters here.
            dependency = work.subscribe(value -> { }, error -> dismiss(), this::dismiss);
        }
    }

    public static Builder builder(Activity activity, Observable<?> lifecycle) {
        return new Builder(activity, lifecycle);
    }

    public void show() {
        dialog.show();
    }

    /** Ties the dialog to another lifecycle subject (after the screen restarted). */
    public void observeLifecycle(Observable<?> lifecycle) {
        dialog.attach(lifecycle);
    }

    public void bindLifecycle(Observable<?> lifecycle) {
        observeLifecycle(lifecycle);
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
        // The field is nulled after disposal, so a second dismiss skips this step and only closes
        // the dialog again.
        if (dependency != null) {
            dependency.dispose();
            dependency = null;
        }
        dialog.dismiss();
    }

    public static class Builder {
        private final RemyDialogBuilder builder;
        private Observable<?> work;

        Builder(Activity activity, Observable<?> lifecycle) {
            builder = DialogBuilder.create(activity, lifecycle);
        }

        /** The work whose end closes the dialog. */
        public Builder withLifecycle(Observable<?> work) {
            this.work = work;
            return this;
        }

        public Builder withTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            return withTitle(title);
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            // No listener is passed, only the flag that says whether the dialog may be cancelled.
            builder.setOnCancelListener(null, cancelable);
            return this;
        }

        /** A button that closes the dialog; no text: no button. */
        public Builder withButton(CharSequence text, boolean cancelable) {
            if (text != null) {
                builder.setTopButton(text, (dialog, which) -> dialog.dismiss());
            }
            // This runs even when no text was given, so the cancel flag is always applied.
            return cancelable(cancelable);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setTopButton(text, listener);
            return this;
        }

        public DialogHost build() {
            // A null work leaves the dialog with no subscription; then it closes only through its
            // buttons or a direct dismiss or cancel.
            return new DialogHost(builder.build(), work);
        }
    }
}
