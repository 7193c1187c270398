/*
 * Draws the shared header that each marketing page paints before its own content: a bold "PRO"
 * label, a logo bitmap, a grey slanted divider and a rounded "SAVE" badge that shows the
 * campaign's savings. Every position and size is a fraction of the view's width and height, which
 * onSizeChanged records, so the layout scales with the view. Subclasses call super.onDraw first
 * and then reuse the same paint, srcRect and destRect. Whatever typeface, colour, size and stroke
 * the header leaves on the paint carries into their drawing unless they reset it.
 */
package org.melriria.game.ui.remy.marketing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import org.melriria.game.R;
import org.melriria.game.data.model.MarketingCampaign;
import org.melriria.game.views.FontTextView;

import unnamed.CanvasUtils;
import androidx.core.content.res.ResourcesCompat;
import unnamed.UnitUtils;

/**
 * Used as base page for Remy Player Marketing Screens.
 */
public abstract class BaseRemyMarketingScreenView extends View {

    public final Typeface proTypeface;
    public final Typeface semiBoldTypeface;
    public final Typeface regularTypeface;
    /**
     * Decoded once when the view is constructed and reused on every draw.
     */
    public final Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.remy_marketing_logo);
    public final int greyColor;
    public final Rect srcRect = new Rect();
    public final RectF destRect = new RectF();
    /**
     * One paint is shared by the header and all subclasses, so each draw step sets the fields it
     * needs because earlier steps leave theirs behind.
     */
    public final Paint paint = new FillPaint();
    /**
     * Stays zero until the first onSizeChanged or setVWidth/setVHeight call, which keeps onDraw
     * from drawing anything before layout.
     */
    public int viewWidth;
    public int viewHeight;
    public MarketingCampaign campaign;

    public BaseRemyMarketingScreenView(Context context) {
        this(context, null);
    }

    public BaseRemyMarketingScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRemyMarketingScreenView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        proTypeface = FontTextView.Companion.loadTypeface(context, FontTextView.FontType.GIBSON_BOLD);
        semiBoldTypeface = FontTextView.Companion.loadTypeface(context, FontTextView.FontType.GIBSON_SEMI_BOLD);
        regularTypeface = FontTextView.Companion.loadTypeface(context, FontTextView.FontType.GIBSON_REGULAR);
        greyColor = ResourcesCompat.getColor(getResources(), R.color.remy_grey_dark, null);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Skips drawing until a size is known, and also skips it in the layout editor preview.
        if (viewWidth > 0 && viewHeight > 0 && !isInEditMode() && null != canvas) {

            // The "PRO" baseline sits 4.5% across and 21.25% down, which on a 1000×2000 view is
            // (45, 425).
            float xPos = viewWidth * .045f;
            float yPos = viewHeight * .2125f;

            // Draw Pro text
            paint.setTypeface(proTypeface);
            paint.setColor(Color.WHITE);
            // Calls fitTextToWidth with a width of 20.3% of the view, passing srcRect as a working
            // rect that the logo step below overwrites.
            CanvasUtils.fitTextToWidth(canvas, paint, viewWidth * .203f, "PRO", srcRect);
            canvas.drawText("PRO", xPos, yPos, paint);

            xPos = viewWidth * .045f;
            yPos = viewHeight * .12f;

            // Draw logo
            srcRect.set(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
            // The logo is stretched into a box 21% wide and 3.07% tall with its top-left at (4.5%,
            // 12%), whatever the bitmap's own aspect ratio; on 1000×2000 that is (45, 240) to
            // (255, 301.4).
            destRect.set(xPos, yPos, xPos + viewWidth * .21f, yPos + viewHeight * .0307f);
            canvas.drawBitmap(logoBitmap, srcRect, destRect, null);

            paint.setColor(greyColor);
            // The stroke width stays 2 from here on, and because FillPaint uses FILL_AND_STROKE,
            // later text drawn with this paint, including text in subclasses, is outlined by it
            // too.
            paint.setStrokeWidth(2f);

            // Draws the slanted divider from (33%, 22%) up to (41.3%, 12%) of the view.
            canvas.drawLine(viewWidth * .33f, viewHeight * .22f, viewWidth * .413f, viewHeight * .12f, paint);

            xPos = viewWidth * .60f;
            yPos = viewHeight * .054f;
            // Draw box for save
            paint.setColor(Color.parseColor("#152d25"));
            destRect.set(xPos, yPos, viewWidth * .92f, viewHeight * .086f);
            // The corner radii are a fixed 30 pixels and do not scale with the view.
            canvas.drawRoundRect(destRect, 30f, 30f, paint);

            paint.setColor(Color.parseColor("#0d3d2b"));

            // Draw Save text
            paint.setColor(Color.parseColor("#00b475"));
            // 9sp is converted to pixels for the current display, and the savings amount below
            // keeps this size.
            paint.setTextSize(UnitUtils.spToPx(getResources(), 9f));
            paint.setColor(Color.WHITE);
            paint.setTypeface(regularTypeface);
            xPos = viewWidth * .65f;
            yPos = viewHeight * .075f;
            canvas.drawText("SAVE", xPos, yPos, paint);

            // Reads the campaign through getCampaign so that a subclass overriding it supplies the
            // campaign; with none set, only "SAVE" is shown.
            final MarketingCampaign marketingCampaign = getCampaign();
            if (null != marketingCampaign) {
                // Joins the currency sign and the savings with no separator, so "$" and 20 give
                // "$20".
                final String text = marketingCampaign.getCurrencySign() + marketingCampaign.getSavings();
                paint.setTypeface(semiBoldTypeface);
                xPos = viewWidth * .77f;
                yPos = viewHeight * .075f;
                canvas.drawText(text, xPos, yPos, paint);
            }
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The only place the measured size is recorded for the fractional positions that onDraw
        // uses.
        viewWidth = w;
        viewHeight = h;
    }

    public MarketingCampaign getCampaign() {
        return campaign;
    }

    public void setCampaign(MarketingCampaign campaign) {
        this.campaign = campaign;
    }

    public final int getVWidth() {
        return this.viewWidth;
    }

    public final void setVWidth(final int viewWidth) {
        // Changing the size here moves everything on the next onDraw without a layout pass.
        this.viewWidth = viewWidth;
    }

    public final int getVHeight() {
        return this.viewHeight;
    }

    public final void setVHeight(final int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public final Rect getSrcRect() {
        return this.srcRect;
    }

    public final RectF getDestRect() {
        return this.destRect;
    }

    public final Paint getPaint() {
        return this.paint;
    }
}
