package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

/**
 * The input filter that TextViewHelper puts on a text view; it lets the typed text through
 * unchanged.
 */
public class TextViewInputFilter implements InputFilter {
    public final TextView textView;

    public TextViewInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return null;
    }
}
