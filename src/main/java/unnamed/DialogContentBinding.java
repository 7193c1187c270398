/*
 * Binds a progress bar and a label from the remy_dialog_content layout to a view model's content
 * source. inflate builds the views. setViewModel subscribes to the source on the main thread, and
 * show writes each value into the views. The subscription goes into the view model's disposables,
 * so disposing the view model stops the updates.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.melriria.game.R;

/**
 * The progress content of a loading dialog (remy_dialog_content): a bar and a label that follow
 * the ProgressState values of the dialog's content source.
 */
public final class DialogContentBinding {

    public final View root;
    public final ProgressBar progressBar;
    public final TextView label;

    private DialogContentBinding(View root) {
        this.root = root;
        this.progressBar = root.findViewById(R.id.dialog_content_progress);
        this.label = root.findViewById(R.id.dialog_content_label);
    }

    public static DialogContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and added by hand, and only when a non-null parent is
        // given.
        View view = inflater.inflate(R.layout.remy_dialog_content, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(view);
        }
        return new DialogContentBinding(view);
    }

    public View getRoot() {
        return root;
    }

    public void setViewModel(RemySetupDialogViewModel viewModel) {
        // With no source there is nothing to follow, so the views keep their layout defaults.
        if (viewModel.contentSource == null) {
            return;
        }
        // Values are moved to the main thread because views may only be touched there. An error is
        // only logged and ends the updates.
        viewModel.addDisposable(viewModel.contentSource
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, error -> Logger4.warn("DialogContentBinding", "progress failed: " + error)));
    }

    private void show(Object value) {
        if (value instanceof ProgressState) {
            ProgressState state = (ProgressState) value;
            // A null progress leaves the bar where it was, but the label is still replaced.
            if (state.progress != null) {
                progressBar.setProgress(state.progress);
            }
            label.setText(state.label);
        } else {
            label.setText(String.valueOf(value));
        }
    }
}
