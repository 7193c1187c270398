/*
 * Configures the text paint for the feature labels on the second marketing screen: anti-aliased,
 * filled and stroked, white, in the bold Gibson face, at 14sp converted to pixels with the given
 * view's resources.
 */
package org.melriria.game.ui.remy.marketing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import org.melriria.game.views.FontTextView;

import unnamed.Preconditions4;
import unnamed.UnitUtils;

public final class CampaignTextPaint extends TextPaint {
    public CampaignTextPaint(Context context, RemyMarketingScreenTwoView view) {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        super(1);
        setStyle(Paint.Style.FILL_AND_STROKE);
        setColor(Color.WHITE);
        setTypeface(FontTextView.Companion.loadTypeface(context, FontTextView.FontType.GIBSON_BOLD));
        Resources resources = view.getResources();
        Preconditions4.checkNotNullExpressionValue(resources, "resources");
        setTextSize(UnitUtils.spToPx(resources, 14.0f));
    }
}
