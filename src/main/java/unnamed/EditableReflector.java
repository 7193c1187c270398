package unnamed;

import android.text.Editable;
import android.text.SpannableStringBuilder;

/**
 * Creates the Editable that SafeEditableFactory hands out when the platform's span watcher class
 * was found.
 */
final class EditableReflector {
    private EditableReflector() {
    }

    static Editable create(Class watcherClass, CharSequence source) {
        return new SpannableStringBuilder(source);
    }
}
