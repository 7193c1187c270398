package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.style.ReplacementSpan;
import android.view.KeyEvent;

/**
 * Deletes a whole replaced glyph (a ReplacementSpan) on a delete key, instead of one char of it.
 */
final class EmojiKeyHandler {
    private EmojiKeyHandler() {
    }

    /** Returns true when the key deleted a span and so was consumed. */
    static boolean handleOnKeyDown(Editable editable, int keyCode, KeyEvent event) {
        boolean forward;
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            forward = false;
        } else if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
            forward = true;
        } else {
            return false;
        }
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        if (start == -1 || start != end) {
            return false;
        }
        ReplacementSpan[] spans = editable.getSpans(start, end, ReplacementSpan.class);
        for (ReplacementSpan span : spans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            if ((forward && spanStart == start) || (!forward && spanEnd == start)
                    || (start > spanStart && start < spanEnd)) {
                editable.delete(spanStart, spanEnd);
                return true;
            }
        }
        return false;
    }
}
