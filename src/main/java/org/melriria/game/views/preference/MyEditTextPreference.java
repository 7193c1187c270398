/*
 * Text-entry setting dialog that reports to a caller-supplied listener which button was pressed
 * and whether the field was empty. showWithListener stores the listener and opens the dialog. When
 * a button is clicked the listener is called first, and the normal EditTextPreference handling,
 * which may save the text, runs after it.
 */
package org.melriria.game.views.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import unnamed.Logger4;

public class MyEditTextPreference extends EditTextPreference {
    public MyEditTextPreference.OnDialogClickListener clickListener;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener sees the text as typed, before super.onClick acts on the button; with no
        // listener the click behaves as in EditTextPreference.
        if(clickListener != null) {
            clickListener.onResult(dialog, which, isEditTextEmpty());
        }
        super.onClick(dialog, which);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditTextPreference(Context context) {
        super(context);
    }

    public void showWithListener(MyEditTextPreference.OnDialogClickListener clickListener) {
        // The listener stays set after the dialog closes, so later openings through showDialog
        // also report to it.
        this.clickListener = clickListener;
        showDialog(null);
    }

    public final boolean isEditTextEmpty() {
        return TextUtils.isEmpty(getEditText().getText().toString());
    }

    @Override
    public void showDialog(Bundle state) {
        // Opening the dialog without a listener still goes ahead; it only logs an error.
        if(clickListener == null) {
            Logger4.error(MyEditTextPreference.class.getSimpleName(), "showNewDialog with empty listener!!!");
        }
        super.showDialog(state);
    }

    public interface OnDialogClickListener {
        void onResult(DialogInterface dialog, int which, boolean isEmpty);
    }
}
