/*
 * Stand-in for androidx.databinding.adapters.SeekBarBindingAdapter of the data binding adapters
 * (not served as a usable package): the setter that bindings use for a SeekBar's progress.
 */
package androidx.databinding.adapters;

import android.widget.SeekBar;

public class SeekBarBindingAdapter {

    public static void setProgress(SeekBar view, int progress) {
        if (progress != view.getProgress()) {
            view.setProgress(progress);
        }
    }
}
