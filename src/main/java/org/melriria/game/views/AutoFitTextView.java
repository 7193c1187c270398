/*
 * Shrinks the text of a text view one pixel at a time until its longest line fits the width inside
 * the padding, stopping at 8sp. The starting size is the text size the view had when it was built,
 * and a fit runs on every size change and text change.
 */
package org.melriria.game.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;


/**
 * A text view that makes its text smaller, down to a floor, until each line fits its width.
 */
public class AutoFitTextView extends AppCompatTextView {
    public static final float MIN_TEXT_SIZE_SP = 8;

    /**
     * The size fitting starts from on every pass; it stays zero until a constructor stores it.
     */
    private float maxTextSize;

    public AutoFitTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public void setFont(FontTextView.FontType font) {
        // Keeps the current bold or italic style when the font family changes, falling back to
        // normal.
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        setTypeface(FontTextView.loadStyledTypeface(getContext(), font, style), style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth());
    }

    /**
     * Returns early before layout, when the view has no width yet, or while maxTextSize is still
     * zero during construction.
     */
    private void fit(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        // The paint is reset to the full size first, so text that has grown shorter can grow back.
        float size = maxTextSize;
        getPaint().setTextSize(size);
        String longest = "";
        // An empty text splits into one empty line, which measures zero, so the size stays at its
        // maximum.
        for (String line : getText().toString().split("\n")) {
            if (getPaint().measureText(line) > getPaint().measureText(longest)) {
                longest = line;
            }
        }
        // Example: at 48px the longest line measures 300px against 250px available; the size drops
        // 1px per pass until it fits, but never below 8sp (24px at a 3x density).
        while (size > min && getPaint().measureText(longest) > available) {
            size -= 1;
            getPaint().setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
