/*
 * A white, anti-aliased text paint in the regular Gibson font, which page one uses for its wrapped
 * body paragraphs at 13sp.
 */
package org.melriria.game.ui.remy.marketing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;

import org.melriria.game.views.FontTextView;

import unnamed.UnitUtils;

/**
 * Text Paint for Remy Marketing Body Text
 */
public final class BodyTextPaint extends TextPaint {

    /**
     * Constructor
     * @param context Context
     * @param parent RemyMarketingScreenOneView
     */
    public BodyTextPaint(final Context context, final RemyMarketingScreenOneView parent) {
        super(ANTI_ALIAS_FLAG);

        this.setStyle(Style.FILL_AND_STROKE);
        this.setColor(Color.WHITE);

        final Typeface typeface = FontTextView.Companion.loadTypeface(context, FontTextView.FontType.GIBSON_REGULAR);
        this.setTypeface(typeface);

        // The size is converted to pixels with the parent view's resources, while the context is
        // used only to load the typeface.
        this.setTextSize(UnitUtils.spToPx(parent.getResources(), 13f));
    }
}
