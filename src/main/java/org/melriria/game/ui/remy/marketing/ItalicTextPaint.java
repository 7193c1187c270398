/*
 * A black, anti-aliased italic text paint at 12sp, which page three uses for its wrapped quotation
 * text.
 */
package org.melriria.game.ui.remy.marketing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;

import org.melriria.game.views.FontTextView;

import unnamed.UnitUtils;

/**
 * {@link TextPaint} Paint for Italic Text
 */
public final class ItalicTextPaint extends TextPaint {

    /**
     * Constructor
     * @param context Context
     * @param parent RemyMarketingScreenThreeView
     */
    public ItalicTextPaint(final Context context, final RemyMarketingScreenThreeView parent) {
        super(ANTI_ALIAS_FLAG);

        this.setStyle(Style.FILL_AND_STROKE);
        this.setColor(Color.BLACK);

        final Typeface typeface = FontTextView.Companion.loadTypeface(context, FontTextView.FontType.GIBSON_ITALIC);
        this.setTypeface(typeface);

        // The size comes from the parent view's resources, while the context passed in is used
        // only to load the italic typeface.
        this.setTextSize(UnitUtils.spToPx(parent.getResources(), 12f));
    }
}
