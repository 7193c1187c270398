/*
 * Wraps a TextView's input connection so that text deletions pass through EmojiCompat before the
 * default handling. The constructor hands the editor info to the delegate. Both delete methods ask
 * the delegate first, passing the TextView's current editable text and whether the lengths count
 * code points.
 */
package unnamed;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiInputConnection extends InputConnectionWrapper {

    /**
     * Supplied through the four-argument constructor; the three-argument one creates a default
     * delegate.
     */
    public final EmojiCompatDelegate emojiDelegate;

    public final TextView textView;

    public final Editable getEditable() {
        return textView.getEditableText();
    }

    public static class EmojiCompatDelegate {

        public EmojiCompatDelegate() {
            super();
        }

        public void attachEditorInfo(EditorInfo info) {
            // EmojiCompat.get() is reached only after isConfigured returns true, so the editor
            // info is left untouched until EmojiCompat has been set up.
            if (EmojiCompat.isConfigured()) {
                EmojiCompat.get().updateEditorInfo(info);
            }
        }

        public boolean handleDeleteSurroundingText(InputConnection connection, Editable content, int beforeLength, int afterLength, boolean inCodePoints) {
            return EmojiCompat.handleDeleteSurroundingText(connection, content, beforeLength, afterLength, inCodePoints);
        }
    }

    public EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo editorInfo) {
        this(textView, inputConnection, editorInfo, new EmojiCompatDelegate());
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Short-circuits: when the delegate reports the deletion handled, the wrapped connection
        // is not asked; otherwise the ordinary character-count deletion runs.
        return emojiDelegate.handleDeleteSurroundingText(this, getEditable(), beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        // Same order as above, with both lengths counted in code points.
        return emojiDelegate.handleDeleteSurroundingText(this, getEditable(), beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    public EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo editorInfo, EmojiCompatDelegate emojiCompatDelegate) {
        super(inputConnection, false);
        this.textView = textView;
        this.emojiDelegate = emojiCompatDelegate;
        // Runs during construction, after both fields are set.
        this.emojiDelegate.attachEditorInfo(editorInfo);
    }
}
