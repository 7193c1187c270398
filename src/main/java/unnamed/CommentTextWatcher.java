package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

/**
 * Keeps a send button enabled only while the typed comment holds more than blanks, and hands the
 * button's clicks to the screen.
 */
public class CommentTextWatcher implements TextWatcher {

    public final Button sendButton;

    public CommentTextWatcher(Button sendButton, View.OnClickListener listener) {
        this.sendButton = sendButton;
        sendButton.setOnClickListener(listener);
        sendButton.setEnabled(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        sendButton.setEnabled(s.toString().trim().length() > 0);
    }
}
