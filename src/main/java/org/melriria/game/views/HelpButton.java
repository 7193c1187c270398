package org.melriria.game.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** A small "?" button; the screen that owns it keeps the help title and text in its tags. */
public class HelpButton extends AppCompatButton {
    public HelpButton(Context context) {
        this(context, null);
    }

    public HelpButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) {
            setText("?");
        }
    }
}
