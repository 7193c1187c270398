package unnamed;

import android.view.View;
import android.widget.TextView;

/** Small measures of views: a label's text width and a view's place along x. */
public final class TextViewMeasure {
    private TextViewMeasure() {
    }

    /** The width of the label's text in its paint, with the label's side padding. */
    public static float measureTextWidth(TextView view) {
        CharSequence text = view.getText();
        return view.getPaint().measureText(text != null ? text.toString() : "") + view.getPaddingLeft() + view.getPaddingRight();
    }

    public static void setViewX(View view, int x) {
        view.setX(x);
    }
}
