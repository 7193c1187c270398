/*
 * Draws the second marketing screen: a header made of a "+", the smart caddie title and
 * subscription text, then four centred multiline feature labels, a screen image and arrows between
 * them. Every position and size is a fraction of getVWidth() and getVHeight() from the base view,
 * so the layout scales with the view. Bitmaps, typefaces and strings are loaded once in the
 * constructor, and setCampaign only rewrites the subscription text from the campaign. The shared
 * getPaint(), getSrcRect() and getDestRect() objects are reused by each draw step, so each step
 * sets what it needs before drawing.
 */
package org.melriria.game.ui.remy.marketing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.util.AttributeSet;

import org.melriria.game.R;
import org.melriria.game.data.model.MarketingCampaign;
import org.melriria.game.views.FontTextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.CanvasUtils;
import unnamed.Preconditions4;

public final class RemyMarketingScreenTwoView extends BaseRemyMarketingScreenView {
    /**
     * One instance is shared by every view; the shown flipper keeps no fields.
     */
    public static final BitmapFlipper flipper = new BitmapFlipper(null);
    public final Bitmap screenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.remy_marketing_screen);
    public final Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.remy_marketing_arrow);
    /**
     * Vertical mirror of arrowBitmap, built once in the constructor and drawn at 38.4% and 63% of
     * the height.
     */
    public final Bitmap flippedArrowBitmap;
    public final Typeface regularTypeface4;
    public final Typeface boldTypeface;
    public final String smartCaddieText;
    public final String liveWeatherText;
    public final String clubRecommendationsText;
    public final String playsLikeText;
    public final String expectedScoreText;
    public MarketingCampaign campaign;
    public final CampaignTextPaint textPaint;
    /**
     * Not final: starts as the unformatted string resource and is replaced by setCampaign when a
     * campaign is given.
     */
    public String subscriptionText;

    /**
     * Holds only the flip helper; the marker constructor just delegates to the no-argument one.
     */
    public static final class BitmapFlipper {
        public BitmapFlipper() {
        }

        public BitmapFlipper(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        // Returns a vertically mirrored copy of the drawable's bitmap.
        public final BitmapDrawable flipDrawable(Resources res, BitmapDrawable drawable) {
            Preconditions4.checkNotNullParameter(res, "res");
            Preconditions4.checkNotNullParameter(drawable, "drawable");
            Matrix matrix = new Matrix();
            // A y scale of -1 mirrors top to bottom and leaves x unchanged.
            matrix.preScale(1.0f, -1.0f);
            Bitmap original = drawable.getBitmap();
            // Creates a new bitmap of the same width and height through the matrix; filter is
            // false, so pixels are copied without smoothing.
            Bitmap destination = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, false);
            // 160 is the framework's baseline density (DisplayMetrics.DENSITY_DEFAULT), which the
            // returned drawable uses to size the new bitmap.
            destination.setDensity(160);
            return new BitmapDrawable(res, destination);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the base view reports a non-zero size, nor in the layout editor
        // preview, nor when the canvas is null.
        if (getVWidth() > 0 && getVHeight() > 0 && !isInEditMode() && canvas != null) {
            getPaint().setTypeface(this.regularTypeface4);
            getPaint().setColor(Color.WHITE);
            // Each header label gets a width limit as a fraction of the view width before it is
            // drawn; the "+" gets 4.5% and sits at (42.8%, 17.3%) on the header baseline.
            CanvasUtils.fitTextToWidth(canvas, getPaint(), getVWidth() * 0.045f, "+", getSrcRect());
            canvas.drawText("+", getVWidth() * 0.428f, getVHeight() * 0.173f, getPaint());
            // The typeface is switched before each fit call because text width depends on the face
            // set on the paint.
            getPaint().setTypeface(this.boldTypeface);
            CanvasUtils.fitTextToWidth(canvas, getPaint(), getVWidth() * 0.466f, this.smartCaddieText, getSrcRect());
            canvas.drawText(this.smartCaddieText, getVWidth() * 0.488f, getVHeight() * 0.173f, getPaint());
            getPaint().setTypeface(this.regularTypeface4);
            // Uses the regular face and a 52.6% width limit, and sits lower at 20.5% of the
            // height, under the title.
            CanvasUtils.fitTextToWidth(canvas, getPaint(), getVWidth() * 0.526f, this.subscriptionText, getSrcRect());
            canvas.drawText(this.subscriptionText, getVWidth() * 0.413f, getVHeight() * 0.205f, getPaint());
            // Feature labels use textPaint, not getPaint(), so the header's typeface changes do
            // not reach them; the first three share a wrap width of 42.1% and an x of 10.5% of the
            // view width, sit at 28.2%, 56.4% and 77.0% of the height, are centred and cover their
            // whole string.
            CanvasUtils.drawMultilineText(canvas, this.liveWeatherText, this.textPaint, (int) (getVWidth() * 0.421f), getVWidth() * 0.105f, getVHeight() * 0.282f, 0, this.liveWeatherText.length(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true, getWidth(), null, null, 0, 0, 0, 0, 253952, null);
            CanvasUtils.drawMultilineText(canvas, this.clubRecommendationsText, this.textPaint, (int) (getVWidth() * 0.421f), getVWidth() * 0.105f, getVHeight() * 0.564f, 0, this.clubRecommendationsText.length(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true, getWidth(), null, null, 0, 0, 0, 0, 253952, null);
            CanvasUtils.drawMultilineText(canvas, this.playsLikeText, this.textPaint, (int) (getVWidth() * 0.421f), getVWidth() * 0.105f, getVHeight() * 0.770f, 0, this.playsLikeText.length(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true, getWidth(), null, null, 0, 0, 0, 0, 253952, null);
            // The last label is narrower (22.5% of the width) and starts at 73.6% of the width, at
            // 88.2% of the height.
            CanvasUtils.drawMultilineText(canvas, this.expectedScoreText, this.textPaint, (int) (getVWidth() * 0.225f), getVWidth() * 0.736f, getVHeight() * 0.882f, 0, this.expectedScoreText.length(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true, getWidth(), null, null, 0, 0, 0, 0, 253952, null);
            // srcRect covers the whole bitmap, so the full image is scaled into the box from 49.6%
            // to 94.7% of the width.
            getSrcRect().set(0, 0, this.screenBitmap.getWidth(), this.screenBitmap.getHeight());
            getDestRect().set(getVWidth() * 0.496f, getVHeight() * 0.312f, getVWidth() * 0.947f, getVHeight() * 0.841f);
            canvas.drawBitmap(this.screenBitmap, getSrcRect(), getDestRect(), null);
            // This srcRect also serves the rotated arrow below, which draws the same bitmap.
            getSrcRect().set(0, 0, this.arrowBitmap.getWidth(), this.arrowBitmap.getHeight());
            getDestRect().set(getVWidth() * 0.338f, getVHeight() * 0.717f, getVWidth() * 0.488f, getVHeight() * 0.779f);
            canvas.drawBitmap(this.arrowBitmap, getSrcRect(), getDestRect(), null);
            // save and restore limit the rotation to the one arrow, so later draws are not turned.
            canvas.save();
            // The pivot is the centre of the next destination box, (0.603+0.753)/2 = 0.678 of the
            // width and (0.841+0.903)/2 = 0.872 of the height, so the arrow turns 270 degrees in
            // place.
            canvas.rotate(270.0f, getVWidth() * 0.678f, getVHeight() * 0.872f);
            getDestRect().set(getVWidth() * 0.603f, getVHeight() * 0.841f, getVWidth() * 0.753f, getVHeight() * 0.903f);
            canvas.drawBitmap(this.arrowBitmap, getSrcRect(), getDestRect(), null);
            canvas.restore();
            // The flipped arrow has the source arrow's size; this srcRect is reused by both
            // flipped draws, and only the destination box moves.
            getSrcRect().set(0, 0, this.flippedArrowBitmap.getWidth(), this.flippedArrowBitmap.getHeight());
            getDestRect().set(getVWidth() * 0.338f, getVHeight() * 0.384f, getVWidth() * 0.488f, getVHeight() * 0.446f);
            canvas.drawBitmap(this.flippedArrowBitmap, getSrcRect(), getDestRect(), null);
            getDestRect().set(getVWidth() * 0.338f, getVHeight() * 0.63f, getVWidth() * 0.488f, getVHeight() * 0.692f);
            canvas.drawBitmap(this.flippedArrowBitmap, getSrcRect(), getDestRect(), null);
        }
    }

    @Override
    public MarketingCampaign getCampaign() {
        return this.campaign;
    }

    @Override
    public void setCampaign(MarketingCampaign campaign) {
        // The campaign is stored even when null; only a non-null campaign changes
        // subscriptionText, so clearing it keeps the last formatted text.
        this.campaign = campaign;
        if (campaign != null) {
            // The campaign's smart caddie subscription value is inserted as the format argument of
            // the string resource.
            String subscriptionText = getResources().getString(R.string.remy_marketing_one_year_subscription, campaign.getSmartCaddieSubscription());
            Preconditions4.checkNotNullExpressionValue(subscriptionText, "resources.getString(R.st…martCaddieSubscription())");
            this.subscriptionText = subscriptionText;
        }
    }

    public RemyMarketingScreenTwoView(Context context) {
        // Mask 6 sets bits 2 and 4, so the call resolves to (context, null, 0).
        this(context, null, 0, 6, null);
        Preconditions4.checkNotNullParameter(context, "context");
    }

    public RemyMarketingScreenTwoView(Context context, AttributeSet attrs) {
        // Mask 4 keeps the given attributes and forces the style attribute to 0.
        this(context, attrs, 0, 4, null);
        Preconditions4.checkNotNullParameter(context, "context");
    }

    public RemyMarketingScreenTwoView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Each mask bit replaces one argument with its default: bit 2 the attributes with null,
        // bit 4 the style attribute with 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public RemyMarketingScreenTwoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Preconditions4.checkNotNullParameter(context, "context");
        // The screenBitmap and arrowBitmap initializers run right after super returns, so
        // arrowBitmap is already decoded when it is flipped here.
        BitmapFlipper bitmapFlipper = flipper;
        Resources resources = getResources();
        Preconditions4.checkNotNullExpressionValue(resources, "resources");
        this.flippedArrowBitmap = bitmapFlipper.flipDrawable(resources, new BitmapDrawable(getResources(), this.arrowBitmap)).getBitmap();
        FontTextView.Companion companion = FontTextView.Companion;
        this.regularTypeface4 = companion.loadTypeface(context, FontTextView.FontType.GIBSON_REGULAR);
        this.boldTypeface = companion.loadTypeface(context, FontTextView.FontType.GIBSON_BOLD);
        String smartCaddieText = getResources().getString(R.string.remy_marketing_smartcaddie);
        Preconditions4.checkNotNullExpressionValue(smartCaddieText, "resources.getString(R.st…my_marketing_smartcaddie)");
        this.smartCaddieText = smartCaddieText;
        // Loaded without a format argument and kept until setCampaign supplies the subscription
        // value.
        String subscriptionText = getResources().getString(R.string.remy_marketing_one_year_subscription);
        Preconditions4.checkNotNullExpressionValue(subscriptionText, "resources.getString(R.st…ng_one_year_subscription)");
        this.subscriptionText = subscriptionText;
        String liveWeatherText = getResources().getString(R.string.remy_marketing_live_weather);
        Preconditions4.checkNotNullExpressionValue(liveWeatherText, "resources.getString(R.st…y_marketing_live_weather)");
        this.liveWeatherText = liveWeatherText;
        String clubRecommendationsText = getResources().getString(R.string.remy_marketing_club_recommendations);
        Preconditions4.checkNotNullExpressionValue(clubRecommendationsText, "resources.getString(R.st…ing_club_recommendations)");
        this.clubRecommendationsText = clubRecommendationsText;
        String playsLikeText = getResources().getString(R.string.remy_marketing_plays_like);
        Preconditions4.checkNotNullExpressionValue(playsLikeText, "resources.getString(R.st…emy_marketing_plays_like)");
        this.playsLikeText = playsLikeText;
        String expectedScoreText = getResources().getString(R.string.remy_marketing_expected_score);
        Preconditions4.checkNotNullExpressionValue(expectedScoreText, "resources.getString(R.st…marketing_expected_score)");
        this.expectedScoreText = expectedScoreText;
        // Created last, passing this view so the paint can read its resources for the text size.
        this.textPaint = new CampaignTextPaint(context, this);
    }
}
