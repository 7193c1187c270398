/*
 * Draws the bottom strip of the marketing screens and handles its touches. onDraw paints an order
 * button with a shipping date, a packaging image, the campaign's crossed and current prices when a
 * campaign is set, a limited-time note, a discount badge and a terms label with an arrow, all
 * placed as fractions of the size stored by onSizeChanged. onTouchEvent recolours the button while
 * it is pressed, calls performClick on a release inside it, and toggles the terms view on a
 * release in the top-centre area. performClick opens the campaign's buy URL, or a fixed fallback,
 * in a view intent. setCampaign and setTermsAndConditionsView supply the data these paths read.
 */
package org.melriria.game.ui.remy.marketing;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;
import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.data.model.MarketingCampaign;
import org.melriria.game.views.FontTextView;

import unnamed.Analytics;
import androidx.core.content.res.ResourcesCompat;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Logger4;
import unnamed.Preconditions4;
import unnamed.UnitUtils;

public final class RemyMarketingScreensBottomView extends View {
    /**
     * Null until setCampaign; while it is null, onDraw skips the prices and performClick uses the
     * fallback URL.
     */
    public MarketingCampaign campaign;
    /**
     * Both are set only by onSizeChanged and stay zero before the first layout, which keeps onDraw
     * from drawing.
     */
    public int width;
    public int height;
    /**
     * Null until setTermsAndConditionsView; releases in the terms area do nothing while it is
     * null.
     */
    public RemyMarketingTermsView termsView;
    /**
     * srcRect and destRect are shared by every bitmap draw, so each draw sets both first.
     */
    public final Rect srcRect = new Rect();
    public final RectF destRect = new RectF();
    /**
     * onTouchEvent switches this between the red resting colour and a semi-transparent press
     * colour, and onDraw reads it.
     */
    public int buttonColor = ResourcesCompat.getColor(getResources(), R.color.american_red, null);
    public final Bitmap prevArrowWhiteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_prev_white);
    public final Bitmap packagingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.remy_marketing_packaging);
    public final Bitmap discountBadgeBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.remy_marketing_discount_badge_sc_new);
    public final Bitmap prevArrowGreyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_prev_grey);
    public final Typeface semiBoldTypeface;
    public final Typeface regularTypeface;
    public final Typeface boldTypeface;
    public final Typeface italicTypeface;
    public final int greyColor;
    public final String orderNowText;
    /**
     * Not final: setCampaign rebuilds it from the campaign date.
     */
    public String shippingDateText;
    public final String limitedTimeText;
    public final String termsText;
    /**
     * One paint serves all drawing; colour, typeface, size and flags are set before use and carry
     * over to later steps.
     */
    public final FillStrokePaint fillStrokePaint;

    public RemyMarketingScreensBottomView(Context context) {
        this(context, null, 0, 6, null);
        Preconditions4.checkNotNullParameter(context, "context");
    }

    /**
     * Posted from onTouchEvent so the redraw happens on a later pass of the UI thread's message
     * queue.
     */
    public static final void invalidateOnPress(RemyMarketingScreensBottomView view) {
        Preconditions4.checkNotNullParameter(view, "this$0");
        view.invalidate();
    }

    /**
     * Posted after a cancel or release has reset the button colour.
     */
    public static final void invalidateOnRelease(RemyMarketingScreensBottomView view) {
        Preconditions4.checkNotNullParameter(view, "this$0");
        view.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Needs a measured size, a non-editor context and a canvas before anything is drawn.
        if (width > 0 && height > 0 && !isInEditMode() && canvas != null) {
            fillStrokePaint.setColor(buttonColor);
            // The button bounds, 66.9% to 95.1% of the width and 32.5% to 66.2% of the height,
            // match the hit test in onTouchEvent; corners have a 20-pixel radius.
            canvas.drawRoundRect(width * 0.669f, height * 0.325f, width * 0.951f, height * 0.662f, 20.0f, 20.0f, fillStrokePaint);
            fillStrokePaint.setColor(Color.WHITE);
            fillStrokePaint.setTypeface(semiBoldTypeface);
            Resources resources = getResources();
            Preconditions4.checkNotNullExpressionValue(resources, "resources");
            // Each text size is converted from sp to pixels with this view's resources just before
            // its text is drawn.
            fillStrokePaint.setTextSize(UnitUtils.spToPx(resources, 12.0f));
            canvas.drawText(orderNowText, width * 0.7f, height * 0.54f, fillStrokePaint);
            // Grey stays set for the shipping date line drawn inside the button's lower part.
            fillStrokePaint.setColor(greyColor);
            Resources resources2 = getResources();
            Preconditions4.checkNotNullExpressionValue(resources2, "resources");
            fillStrokePaint.setTextSize(UnitUtils.spToPx(resources2, 7.0f));
            canvas.drawText(shippingDateText, width * 0.7f, height * 0.8f, fillStrokePaint);
            canvas.save();
            // The pivot (0.89, 0.49) is the centre of the destination box, (0.88+0.9)/2 and
            // (0.44+0.54)/2, so the white arrow turns 180 degrees in place inside the button.
            canvas.rotate(180.0f, width * 0.89f, height * 0.49f);
            srcRect.set(0, 0, prevArrowWhiteBitmap.getWidth(), prevArrowWhiteBitmap.getHeight());
            destRect.set(width * 0.88f, height * 0.44f, width * 0.9f, height * 0.54f);
            canvas.drawBitmap(prevArrowWhiteBitmap, srcRect, destRect, null);
            canvas.restore();
            srcRect.set(0, 0, packagingBitmap.getWidth(), packagingBitmap.getHeight());
            // The packaging image fills 5% to 11.8% of the width at the left edge.
            destRect.set(width * 0.05f, height * 0.309f, width * 0.118f, height * 0.835f);
            canvas.drawBitmap(packagingBitmap, srcRect, destRect, null);
            MarketingCampaign marketingCampaign = campaign;
            if (marketingCampaign != null) {
                String currencySign = marketingCampaign.getCurrencySign();
                fillStrokePaint.setColor(Color.WHITE);
                // Strike-through for the old price
                fillStrokePaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                Resources resources3 = getResources();
                Preconditions4.checkNotNullExpressionValue(resources3, "resources");
                fillStrokePaint.setTextSize(UnitUtils.spToPx(resources3, 10.0f));
                fillStrokePaint.setTypeface(semiBoldTypeface);
                // The crossed price is the currency sign followed by getCrossedPrice(); a sign "$"
                // and a price "99" draw "$99".
                canvas.drawText(currencySign + marketingCampaign.getCrossedPrice(), width * 0.143f, height * 0.443f, fillStrokePaint);
                // LINEAR_TEXT_FLAG replaces the strike-through flag for the current price, and no other
                // flag survives the call.
                fillStrokePaint.setFlags(Paint.LINEAR_TEXT_FLAG);
                fillStrokePaint.setTypeface(regularTypeface);
                Resources resources4 = getResources();
                Preconditions4.checkNotNullExpressionValue(resources4, "resources");
                fillStrokePaint.setTextSize(UnitUtils.spToPx(resources4, 20.0f));
                // The sign and the amount are drawn separately at 20sp, the sign in the regular
                // face and the amount in the bold one.
                canvas.drawText(currencySign, width * 0.284f, height * 0.430f, fillStrokePaint);
                // Setting the same flag again leaves the flags as they were.
                fillStrokePaint.setFlags(Paint.LINEAR_TEXT_FLAG);
                fillStrokePaint.setTypeface(boldTypeface);
                Resources resources5 = getResources();
                Preconditions4.checkNotNullExpressionValue(resources5, "resources");
                fillStrokePaint.setTextSize(UnitUtils.spToPx(resources5, 20.0f));
                // The amount moves right for a longer sign: a one-character sign puts it at 31.5%
                // of the width, a sign of two or more characters at 33%.
                canvas.drawText(marketingCampaign.getPrice(), currencySign.length() > 1 ? width * 0.33f : width * 0.315f, height * 0.430f, fillStrokePaint);
            }
            // The flags from here on depend on the block above: only LINEAR_TEXT_FLAG after the
            // prices were drawn, otherwise the anti-alias flag set at construction.
            Resources resources6 = getResources();
            Preconditions4.checkNotNullExpressionValue(resources6, "resources");
            fillStrokePaint.setTextSize(UnitUtils.spToPx(resources6, 6.0f));
            fillStrokePaint.setTypeface(boldTypeface);
            // The asterisk and the limited-time note share the 6sp size; the note starts just
            // right of it, at 15% of the width.
            canvas.drawText("*", width * 0.143f, height * 0.800f, fillStrokePaint);
            fillStrokePaint.setTypeface(italicTypeface);
            canvas.drawText(limitedTimeText, width * 0.150f, height * 0.800f, fillStrokePaint);
            srcRect.set(0, 0, discountBadgeBitmap.getWidth(), discountBadgeBitmap.getHeight());
            // The badge sits under the prices, from 14.3% to 54.6% of the width.
            destRect.set(width * 0.143f, height * 0.530f, width * 0.546f, height * 0.695f);
            canvas.drawBitmap(discountBadgeBitmap, srcRect, destRect, null);
            Resources resources7 = getResources();
            Preconditions4.checkNotNullExpressionValue(resources7, "resources");
            fillStrokePaint.setTextSize(UnitUtils.spToPx(resources7, 7.0f));
            fillStrokePaint.setTypeface(regularTypeface);
            fillStrokePaint.setColor(greyColor);
            // The terms label at 42% of the width and 19% of the height lies inside the area
            // onTouchEvent treats as the terms toggle.
            canvas.drawText(termsText, width * 0.420f, height * 0.190f, fillStrokePaint);
            canvas.save();
            // The box is set before rotating because the pivot is taken from it: a centre of 50%
            // of the width and (0.038+0.161)/2 = 9.95% of the height.
            destRect.set(width * 0.495f, height * 0.038f, width * 0.505f, height * 0.161f);
            // Rotate the arrow around the centre of its destination rectangle
            canvas.rotate(90.0f, (destRect.left + destRect.right) / 2, (destRect.top + destRect.bottom) / 2);
            srcRect.set(0, 0, prevArrowGreyBitmap.getWidth(), prevArrowGreyBitmap.getHeight());
            canvas.drawBitmap(prevArrowGreyBitmap, srcRect, destRect, null);
            canvas.restore();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for onDraw and onTouchEvent, which scale every coordinate by these values.
        width = w;
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A null event is passed to the base class unchanged.
        if (event == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        // Other actions are consumed
        // without change.
        if (action == MotionEvent.ACTION_DOWN) {
            // Highlight the order button while it is pressed
            if (event.getX() > width * 0.669f && event.getY() > height * 0.325f && event.getX() < width * 0.951f && event.getY() < height * 0.662f) {
                // Only a press inside the button changes its colour; a press elsewhere leaves it
                // red.
                buttonColor = ResourcesCompat.getColor(getResources(), R.color.fuseOrange_semi_transparent, null);
                post(() -> invalidateOnPress(this));
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // Cancel restores the colour without a click.
            buttonColor = ResourcesCompat.getColor(getResources(), R.color.american_red, null);
            post(() -> invalidateOnRelease(this));
        } else if (action == MotionEvent.ACTION_UP) {
            // A release always restores the red colour, wherever the finger lifts, before the code
            // decides whether it is a click.
            buttonColor = ResourcesCompat.getColor(getResources(), R.color.american_red, null);
            post(() -> invalidateOnRelease(this));
            // The click fires whenever the release is inside the button bounds, even if the press
            // began elsewhere.
            if (event.getX() > width * 0.669f && event.getY() > height * 0.325f && event.getX() < width * 0.951f && event.getY() < height * 0.662f) {
                performClick();
            } else if (event.getX() > width * 0.4f && event.getY() > 0.0f && event.getX() < width * 0.6f && event.getY() < height * 0.22f) {
                RemyMarketingTermsView remyMarketingTermsView = termsView;
                if (remyMarketingTermsView != null) {
                    // Each qualifying release flips the terms view between shown and hidden.
                    if (remyMarketingTermsView.isShown()) {
                        remyMarketingTermsView.hide();
                    } else {
                        remyMarketingTermsView.show();
                    }
                }
            }
        }
        // Returning true for every non-null event keeps this view receiving the rest of each
        // gesture, including the release that clicks.
        return true;
    }

    @Override
    public boolean performClick() {
        // The base call runs any click listener and sends the click accessibility event before the
        // analytics event is tracked.
        super.performClick();
        Analytics.GLOBAL_TRACKER.trackEvent("marketing_PRO", "marketing_screens", "order_now");
        MarketingCampaign marketingCampaign = campaign;
        String buyUrl = marketingCampaign != null ? marketingCampaign.getBuyURL() : null;
        // A null campaign, a null URL and a blank URL all fall back to the fixed store URL below.
        if (buyUrl == null || kotlin.text.StringsKt.isBlank(buyUrl)) {
            Logger4.d("MarketingScreenBottom", "buy_URL is empty", null, 4, null);
            buyUrl = "https://store.shop.example/w/cart?ref=ProApp&utm_source=APP&utm_medium=email&utm_campaign=Pro%20Pre%20Order#/cart";
        }
        // Opens the URL with a generic view intent started from this view's context.
        getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(buyUrl)));
        return true;
    }

    public final void setCampaign(MarketingCampaign campaign) {
        // A null campaign is stored but leaves shippingDateText unchanged.
        this.campaign = campaign;
        if (campaign != null) {
            Date shippingDate = campaign.getDate();
            // Stays empty when the campaign has no date, so the resource is then formatted with an
            // empty value.
            String orderDate = "";
            if (shippingDate != null) {
                String formattedDate = UnitUtils.formatOrdinalDate(shippingDate);
                // Uppercasing with Locale.US gives the same result on every device locale, so a
                // lowercase i never becomes a dotted capital.
                Locale locale = Locale.US;
                Preconditions4.checkNotNullExpressionValue(locale, "US");
                String txtDate = formattedDate.toUpperCase(locale);
                Preconditions4.checkNotNullExpressionValue(txtDate, "this as java.lang.String).toUpperCase(locale)");
                if (txtDate != null) {
                    orderDate = txtDate;
                }
            }
            // Formats the date into the shipping date string that onDraw draws under the button.
            String shippingDateText = getResources().getString(R.string.remy_marketing_shipping_date, orderDate);
            Preconditions4.checkNotNullExpressionValue(shippingDateText, "resources.getString(R.st…g_shipping_date, txtDate)");
            this.shippingDateText = shippingDateText;
        }
    }

    public final void setTermsAndConditionsView(RemyMarketingTermsView view) {
        Preconditions4.checkNotNullParameter(view, "view");
        // Only stores the reference; onTouchEvent shows or hides it.
        termsView = view;
    }

    public RemyMarketingScreensBottomView(Context context, AttributeSet attrs) {
        // Mask 4 keeps the given attributes and forces the style attribute to 0.
        this(context, attrs, 0, 4, null);
        Preconditions4.checkNotNullParameter(context, "context");
    }

    public RemyMarketingScreensBottomView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 swaps in null attributes and bit 4 a zero style, so mask 6 from the one-argument
        // constructor gives (context, null, 0).
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public RemyMarketingScreensBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The bitmap and colour field initializers run after super returns and before the rest of
        // this body.
        super(context, attrs, defStyleAttr);
        Preconditions4.checkNotNullParameter(context, "context");
        FontTextView.Companion companion = FontTextView.Companion;
        this.semiBoldTypeface = companion.loadTypeface(context, FontTextView.FontType.GIBSON_SEMI_BOLD);
        this.regularTypeface = companion.loadTypeface(context, FontTextView.FontType.GIBSON_REGULAR);
        this.boldTypeface = companion.loadTypeface(context, FontTextView.FontType.GIBSON_BOLD);
        this.italicTypeface = companion.loadTypeface(context, FontTextView.FontType.GIBSON_ITALIC);
        this.greyColor = ResourcesCompat.getColor(getResources(), R.color.fuseGrey, null);
        String orderNowText = getResources().getString(R.string.remy_marketing_order_now);
        Preconditions4.checkNotNullExpressionValue(orderNowText, "resources.getString(R.st…remy_marketing_order_now)");
        this.orderNowText = orderNowText;
        // The first shipping text is the resource formatted with an empty date, kept until
        // setCampaign supplies one.
        String string2 = getResources().getString(R.string.remy_marketing_shipping_date, "");
        Preconditions4.checkNotNullExpressionValue(string2, "resources.getString(R.st…keting_shipping_date, \"\")");
        this.shippingDateText = string2;
        String limitedTimeText = getResources().getString(R.string.remy_marketing_limited_time_offer_availability);
        Preconditions4.checkNotNullExpressionValue(limitedTimeText, "resources.getString(R.st…_time_offer_availability)");
        this.limitedTimeText = limitedTimeText;
        String termsText = getResources().getString(R.string.remy_marketing_terms_conditions);
        Preconditions4.checkNotNullExpressionValue(termsText, "resources.getString(R.st…rketing_terms_conditions)");
        this.termsText = termsText;
        // Created last; onDraw sets each property it needs before every draw.
        this.fillStrokePaint = new FillStrokePaint();
    }

    public final MarketingCampaign getCampaign() {
        return this.campaign;
    }
}
