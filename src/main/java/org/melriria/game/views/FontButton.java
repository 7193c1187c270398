package org.melriria.game.views;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.StyleableAttributes;

/**
 * Button with a custom font.
 */
public class FontButton extends FontTextView {
    public FontButton(Context context) {
        this(context, (AttributeSet)null);
    }

    public FontButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Border width comes from FontButton styleable index 0 in pixels, and is 0 when the
        // attribute is not set.
        android.content.res.TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.FontButton, defStyleAttr, 0);
        int borderWidth = a.getDimensionPixelSize(0, 0);
        a.recycle();
        setBorderWidth(borderWidth);
    }

    /**
     * A border of this width (pixels) in the text colour around the button, over a transparent
     * background; 0 keeps the background of the style.
     */
    public void setBorderWidth(int widthPx) {
        if (widthPx <= 0) {
            return;
        }
        android.graphics.drawable.GradientDrawable border = new android.graphics.drawable.GradientDrawable();
        border.setColor(android.graphics.Color.TRANSPARENT);
        border.setStroke(widthPx, getCurrentTextColor());
        border.setCornerRadius(widthPx * 2f);
        setBackground(border);
    }
}
