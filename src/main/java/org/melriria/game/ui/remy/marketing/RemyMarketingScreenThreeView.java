/*
 * Third marketing page, drawing after the base header. It shows a "+" and the SmartCaddie name, a
 * subscription line built from the campaign, a large content image, an italic quotation over that
 * image and two large quote marks. Its campaign is held in currentCampaign through overridden
 * getCampaign and setCampaign, so the base header's savings text reads that field too. Setting a
 * campaign also formats the subscription line that onDraw reads.
 */
package org.melriria.game.ui.remy.marketing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import org.melriria.game.R;
import org.melriria.game.data.model.MarketingCampaign;
import org.melriria.game.views.FontTextView;

import unnamed.CanvasUtils;
import unnamed.UnitUtils;

/**
 * Page Three of Remy Player Marketing Screens.
 */
public final class RemyMarketingScreenThreeView extends BaseRemyMarketingScreenView {

    public final Typeface regularTypeface;
    public final Typeface boldTypeface;
    public final Bitmap contentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.remy_marketing_content);
    public final String smartCaddieText = getResources().getString(R.string.remy_marketing_smartcaddie);
    /**
     * Not final, because setCampaign replaces it with the formatted text; until then it holds the
     * resource string read with no arguments.
     */
    public String subscriptionText = getResources().getString(R.string.remy_marketing_one_year_subscription);
    public final String authorText = getResources().getString(R.string.remy_marketing_sean_foley);
    public final ItalicTextPaint textPaint;
    /**
     * Backing field for the overridden accessors, because this class's setCampaign never sets the
     * base class's own campaign field.
     */
    public MarketingCampaign currentCampaign;

    public RemyMarketingScreenThreeView(final Context context) {
        this(context, null);
    }

    public RemyMarketingScreenThreeView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemyMarketingScreenThreeView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        boldTypeface = FontTextView.Companion.loadTypeface(context, FontTextView.FontType.GIBSON_BOLD);
        regularTypeface = FontTextView.Companion.loadTypeface(context, FontTextView.FontType.GIBSON_REGULAR);
        textPaint = new ItalicTextPaint(context, this);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (getVWidth() > 0 && getVHeight() > 0 && !isInEditMode() && null != canvas) {

            // + Text
            getPaint().setTypeface(regularTypeface);
            getPaint().setColor(Color.WHITE);
            // The "+" is fitted to 4.5% of the width and drawn at (42.8%, 17.3%), just left of the
            // product name that starts at 48.8% on the same baseline.
            CanvasUtils.fitTextToWidth(canvas, getPaint(), getVWidth() * .045f, "+", getSrcRect());
            canvas.drawText("+", getVWidth() * .428f, getVHeight() * .173f, getPaint());

            // Smartcaddie Text
            getPaint().setTypeface(boldTypeface);
            CanvasUtils.fitTextToWidth(canvas, getPaint(), getVWidth() * .466f, smartCaddieText, getSrcRect());
            canvas.drawText(smartCaddieText, getVWidth() * .488f, getVHeight() * .173f, getPaint());

            // Subscription Text
            getPaint().setTypeface(regularTypeface);
            CanvasUtils.fitTextToWidth(canvas, getPaint(), getVWidth() * .526f, subscriptionText, getSrcRect());
            // The subscription line sits below the name at (41.3%, 20.5%) and is fitted to 52.6%
            // of the width.
            canvas.drawText(subscriptionText, getVWidth() * .413f, getVHeight() * .205f, getPaint());

            // Content
            getSrcRect().set(0, 0, contentBitmap.getWidth(), contentBitmap.getHeight());
            // The content image is stretched over 4.5%–95.4% of the width and 25.2%–93.3% of the
            // height, which on 1000×2000 is (45, 504) to (954, 1866).
            getDestRect().set(getVWidth() * .045f, getVHeight() * .252f, getVWidth() * .954f, getVHeight() * .933f);

            canvas.drawBitmap(contentBitmap, getSrcRect(), getDestRect(), null);

            // Draw Author text
            CanvasUtils.drawMultilineText(
                canvas,
                authorText,
                textPaint,
                (int) (getVWidth() * .796f),
                getVWidth() * .097f,
                getVHeight() * .718f,
                0,
                0,
                null,
                0.0F,
                0.0F,
                false,
                0,
                null,
                null,
                0,
                0,
                0,
                0,
                262112,
                null
            );

            // Line Quote
            getPaint().setColor(Color.BLACK);
            // The bold 24sp quote marks are drawn last, at 71% and 90% of the height over the
            // image, and leave the shared paint black and bold.
            getPaint().setTypeface(boldTypeface);
            getPaint().setTextSize(UnitUtils.spToPx(getResources(), 24f));

            canvas.drawText("\"", getVWidth() * .480f, getVHeight() * .710f, getPaint());
            canvas.drawText("\"", getVWidth() * .480f, getVHeight() * .900f, getPaint());
        }
    }

    @Override
    public MarketingCampaign getCampaign() {
       return currentCampaign;
    }

    @Override
    public void setCampaign(MarketingCampaign campaign) {
        currentCampaign = campaign;
        if ( null != campaign ) {
            subscriptionText = getResources().getString(R.string.remy_marketing_one_year_subscription, campaign.getSmartCaddieSubscription());
        }
    }
}
