/*
 * Stand-in for androidx.databinding.adapters.TextViewBindingAdapter of the data binding adapters
 * (not served as a usable package): the setter that bindings use for a TextView's text.
 */
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {

    /** Sets the text unless the view already shows the same characters. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0) || (text != null && TextUtils.equals(text, old))) {
            return;
        }
        view.setText(text);
    }
}
