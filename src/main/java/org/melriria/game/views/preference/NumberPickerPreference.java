/*
 * Dialog setting that picks an integer from a NumberPicker bounded by min and max attributes.
 * onCreateDialogView builds the picker, and onBindDialogView then sets its range and starting
 * value. A positive close stores the chosen number through persistInt once the change listener
 * approves it. currentValue mirrors the last value saved.
 */
package org.melriria.game.views.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import org.melriria.game.MelriRiaApplication;

import unnamed.Logger4;
import org.melriria.game.R;

public class NumberPickerPreference extends DialogPreference {
    public NumberPicker picker;
    public int currentValue;
    public int maxValue;
    public int minValue;
    public int defaultValue;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Without attributes the min, max and default fields keep their zero values, giving a 0..0
        // range.
        if (attrs == null)
            return;

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.numberpicker);

        // These are indices into R.styleable.numberpicker. When they are unset, the range
        // is 0..200 with a default of 0.
        minValue = attributes.getInteger(3, 0);
        maxValue = attributes.getInteger(1, 200);
        defaultValue = attributes.getInteger(0, 0);

        attributes.recycle();
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // A missing android:defaultValue falls back to minValue; the result reaches
        // onSetInitialValue as an Integer.
        return a.getInt(index, minValue);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the persisted int is read with minValue as the fallback; otherwise the
        // default from onGetDefaultValue is saved at once.
        saveValue(restoreValue ? getPersistedInt(minValue) : (Integer) defaultValue);
    }

    public void saveValue(int val) {
        currentValue = val;
        persistInt(val);
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // The picker field is set by onCreateDialogView, which the dialog calls before this
        // binding step.
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        Logger4.debug("setDate&Time", getSavedValue() + "");
        picker.setWrapSelectorWheel(true);
        // The starting value comes from getSavedValue, not from currentValue.
        picker.setValue(getSavedValue());
    }

    @Override
    public View onCreateDialogView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        picker = new NumberPicker(getContext());
        picker.setLayoutParams(params);

        View dialog = new FrameLayout(getContext());
        ((FrameLayout) dialog).addView(picker);

        return dialog;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // clearFocus makes the picker commit any number still being typed in its text field
            // before getValue reads it.
            picker.clearFocus();
            int newValue = picker.getValue();
            // If the change listener returns false the choice is discarded and nothing is
            // persisted.
            if (callChangeListener(newValue))
                saveValue(newValue);
        }
    }

    /**
     * Reads this key from the application-wide preferences returned by MelriRiaApplication,
     * falling back to the defaultValue attribute rather than minValue.
     */
    public final int getSavedValue() {
        return MelriRiaApplication.getPreferences().getInt(getKey(), defaultValue);
    }
}
