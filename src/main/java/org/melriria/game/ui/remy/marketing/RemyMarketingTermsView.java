/*
 * Overlay that draws a centred terms heading above a block of terms text, and slides in and out
 * with animations. The constructor loads two typefaces, the heading string and a grey anti-aliased
 * paint, and makes any click on the view call hide. onDraw reuses that single paint, switching
 * typeface and size between heading and body. All positions are scaled from the size cached by
 * onSizeChanged. show and hide toggle the overlay with slide animations.
 */
package org.melriria.game.ui.remy.marketing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.melriria.game.R;
import org.melriria.game.views.FontTextView;

import androidx.core.content.res.ResourcesCompat;
import unnamed.TextWrapper;
import unnamed.UnitUtils;

public final class RemyMarketingTermsView extends View {

    public final Typeface semiBoldTypeface;
    public final Typeface regularTypeface;
    public final TextPaint paint;
    /**
     * Heading string loaded from resources; the body text is fixed inside onDraw.
     */
    public String text;
    public final Rect textBounds = new Rect();
    public int width;
    public int height;

    public RemyMarketingTermsView(Context context) {
        this(context, null);
    }

    public RemyMarketingTermsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemyMarketingTermsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        semiBoldTypeface = FontTextView.Companion.loadTypeface(context,
                FontTextView.FontType.GIBSON_SEMI_BOLD);
        regularTypeface = FontTextView.Companion.loadTypeface(context,
                FontTextView.FontType.GIBSON_REGULAR);
        String string = getResources().getString(R.string.remy_marketing_terms_conditions);
        text = string;
        // The colour is set once here and never changed by onDraw, so heading and body share it.
        paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG) {
            {
                setStyle(Style.FILL_AND_STROKE);
                setColor(ResourcesCompat.getColor(getResources(), R.color.fuseGrey, null));
            }
        };
        // Tapping anywhere on the overlay dismisses it.
        setOnClickListener(v -> hide());
    }

    public final void hide() {
        // The view stays VISIBLE, and so still receives clicks, until the slide-out ends; only
        // onAnimationEnd sets it GONE.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        requestLayout();
        startAnimation(animation);
    }

    public final void show() {
        // Visibility is restored before animating; otherwise a view left GONE by hide would not
        // show the slide-in.
        setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        requestLayout();
        startAnimation(animation);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped until onSizeChanged supplies a nonzero size.
        if (width <= 0 || height <= 0 || isInEditMode() || canvas == null) {
            return;
        }
        Resources resources = getResources();
        // 20dp converted to pixels, used as the heading's vertical position and doubled for the
        // body.
        float padded = UnitUtils.dipToPx(resources, 20f);
        paint.setTypeface(semiBoldTypeface);
        Resources resources2 = getResources();
        paint.setTextSize(UnitUtils.spToPx(resources2, 18f));
        // width / 2 is integer division, so a 1001 px view gives 500.
        TextWrapper.drawCentered(canvas, paint, text, width / 2, padded, textBounds);
        paint.setTypeface(regularTypeface);
        Resources resources3 = getResources();
        paint.setTextSize(UnitUtils.spToPx(resources3, 12f));
        // The body is drawn at 12sp. The arguments after the paint are 80% of the width as an int,
        // 10% of the width and twice the padding; with width 1000 and a 30 px padding they are
        // 800, 100.0 and 60.0.
        TextWrapper.drawLayout(canvas,
                "After purchase, a smart caddie activation code " +
                        "will be sent to you (via email) upon shipment of the " +
                        "TEEMARK PRO product. In the TEEMARK " +
                        "app, this activation code must be entered and accepted by " +
                        "the Google Play Store to avoid payment and will activate the " +
                        "one year (12 month) subscription as part of this promotion.\n\n" +
                        "Subscription automatically renews unless auto-renew is turned off " +
                        "at least 24 hours before the end of the current period. Account " +
                        "will be charged for renewal within 24 hours prior to the end of " +
                        "the current period. Subscriptions many be managed by the user." +
                        "\n\nFor more information, please visit " +
                        "https://store.teemark.example/eu/docs/cgv " +
                        "and https://www.teemark.example/legal",
                paint, (int) (width * .8f), width * 0.1f, padded * 2, 0, 686, Layout.Alignment.ALIGN_CENTER);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for onDraw, which scales every position from these values.
        width = w;
        height = h;
    }
}
