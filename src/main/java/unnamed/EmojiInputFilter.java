/*
 * Runs text entered into a TextView through EmojiCompat. Once emoji data has loaded, each inserted
 * range is replaced by its processed form; before that, the filter registers one lazily created
 * callback which, when initialization finishes, reprocesses the view's whole text if this filter
 * is still installed and the view is attached, then restores the selection. The callback holds the
 * view and filter only weakly, so a pending registration does not keep them alive.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class EmojiInputFilter implements InputFilter {
    public final TextView mTextView;
    public EmojiInputFilter(TextView textView) {
        mTextView = textView;
    }

    public EmojiCompat.InitCallback mInitCallback;

    /**
     * Negative indices, as returned for text with no selection, are skipped; with one valid bound
     * the cursor collapses there, and with none nothing changes.
     */
    public static void setSelectionSafely(Spannable spannable, int start, int end) {
        if (start >= 0 && end >= 0) {
            Selection.setSelection(spannable, start, end);
        } else if (start >= 0) {
            Selection.setSelection(spannable, start);
        } else if (end >= 0) {
            Selection.setSelection(spannable, end);
        }

    }

    @SuppressLint("ClassVerificationFailure")
    public static class TextViewInitCallback extends EmojiCompat.InitCallback {
        public final Reference mTextViewRef;
        public final Reference mFilterRef;

        public TextViewInitCallback(TextView textView, EmojiInputFilter emojiInputFilter) {
            mTextViewRef = new WeakReference(textView);
            mFilterRef = new WeakReference(emojiInputFilter);
        }

        @SuppressLint("ClassVerificationFailure")
        @SuppressWarnings("deprecation")
        @Override
        public void onInitialized() {
            super.onInitialized();
            TextView textView = (TextView) this.mTextViewRef.get();
            // Skips the work when the view or filter has been collected or the filter was removed
            // from the view.
            if (this.hasFilter(textView, (InputFilter) this.mFilterRef.get())) {
                if (textView.isAttachedToWindow()) {
                    CharSequence text = textView.getText();
                    CharSequence processed = EmojiCompat.get().process(text);
                    // process returns the same instance when it changes nothing, so identity shows
                    // whether a reset is needed; the selection is read before setText and
                    // reapplied afterwards.
                    if (text != processed) {
                        int selectionStart = Selection.getSelectionStart(processed);
                        int selectionEnd = Selection.getSelectionEnd(processed);
                        textView.setText(processed);
                        if (processed instanceof Spannable) {
                            EmojiInputFilter.setSelectionSafely((Spannable) processed, selectionStart, selectionEnd);
                        }
                    }
                }
            }
        }

        /**
         * Compares by identity, so only this exact filter instance counts; a null view, filter or
         * filter array gives false.
         */
        public final boolean hasFilter(TextView textView, InputFilter inputFilter) {
            if (inputFilter != null && textView != null) {
                InputFilter[] filters = textView.getFilters();
                if (filters == null) {
                    return false;
                } else {
                    for (int i = 0; i < filters.length; ++i) {
                        if (filters[i] == inputFilter) {
                            return true;
                        }
                    }
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Created once and reused, so repeated registrations while loading pass the same callback.
     */
    public final EmojiCompat.InitCallback getInitCallback() {
        if (mInitCallback == null) {
            mInitCallback = new TextViewInitCallback(mTextView, this);
        }

        return mInitCallback;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned spanned, int dStart, int dEnd) {
        // In a layout-editor preview the text passes through untouched.
        if (mTextView.isInEditMode()) {
            return source;
        } else {
            // Loading and default register the callback and pass text unchanged. Success processes
            // the text, and any other state passes it through.
            switch (EmojiCompat.get().getLoadState()) {
                case EmojiCompat.LOAD_STATE_LOADING:
                case EmojiCompat.LOAD_STATE_DEFAULT:
                    EmojiCompat.get().registerInitCallback(getInitCallback());
                    return source;
                case EmojiCompat.LOAD_STATE_SUCCEEDED:
                    boolean shouldProcess = true;
                    // The text view re-setting its own text needs no processing
                    if (dEnd == 0 && dStart == 0 && spanned.length() == 0 && source == mTextView.getText()) {
                        shouldProcess = false;
                    }
                    if (shouldProcess && source != null) {
                        // Only the inserted slice is processed: e.g. start 2 and end 5 of abcdefg
                        // yields cde, and the processed result replaces that slice.
                        if (start != 0 || end != source.length()) {
                            source = source.subSequence(start, end);
                        }
                        return EmojiCompat.get().process(source, 0, source.length());
                    }
                // A succeeded state that skipped processing falls through here and returns the
                // source unchanged.
                default:
                    return source;
            }
        }
    }
}
