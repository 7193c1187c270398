package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A dialog with a spinning progress circle while a download runs, and a Cancel button that hands
 * the click on to the caller's action and closes the dialog.
 */
public class CircularProgressDialog extends Dialog {

    private final ProgressBar progress;

    public CircularProgressDialog(Activity activity, View.OnClickListener cancelAction) {
        super(activity);
        setCancelable(false);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        progress = new ProgressBar(activity);
        progress.setIndeterminate(true);
        content.addView(progress);
        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            if (cancelAction != null) {
                cancelAction.onClick(v);
            }
            dismiss();
        });
        content.addView(cancel);
        setContentView(content);
    }

    /** Shows how far the download has come; the circle stops spinning on its own. */
    public void setProgress(int value) {
        progress.setIndeterminate(false);
        progress.setProgress(value);
    }
}
