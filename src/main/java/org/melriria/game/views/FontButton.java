package org.melriria.game.views;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.StyleableAttributes;
import unnamed.TintHelper;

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
        TintHelper.setBorderWidth(this, context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.FontButton, defStyleAttr, 0)
                .getDimensionPixelSize(0, 0));
    }
}
