/*
 * Draws a promotional banner on top of an image view: two text blocks on the left, two
 * right-aligned offer lines, and a circular button holding an arrow bitmap turned 180 degrees. The
 * constructor prepares fonts, strings, the arrow bitmap and the offer lines' pixel widths once.
 * onSizeChanged caches the size that every position in onDraw is scaled from. A press on the
 * square around the button recolours it, and a release there calls performClick. performClick logs
 * an analytics event and opens the marketing activity for the campaign, or shows a toast when none
 * is set.
 */
package org.melriria.game.ui.remy.marketing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Calendar;
import java.util.TimeZone;

import org.melriria.game.R;
import org.melriria.game.data.model.MarketingCampaign;
import org.melriria.game.views.FontTextView;

import unnamed.Analytics;
import androidx.core.content.res.ResourcesCompat;
import unnamed.PlayGolfFragment;
import unnamed.TextWrapper;
import unnamed.Toaster;
import unnamed.UnitUtils;

public final class RemyMarketingStaticBannerView extends AppCompatImageView {

    /**
     * Shared stateless helper; every instance and the static setTextForWidth route through it.
     */
    public static final BannerUtils helper = new BannerUtils();

    public static final class BannerUtils {

        public BannerUtils() {
        }

        /**
         * Hands the paint, maxWidth, text and textBounds to TextWrapper.drawWithinBounds, then
         * draws the whole string itself at (x, y) with the same paint. The paint's typeface, size
         * and colour must therefore be set before calling.
         */
        public final void drawWrappedText(
                Canvas canvas,
                String text,
                float x,
                float y,
                float maxWidth,
                Rect textBounds,
                Paint paint) {
            TextWrapper.drawWithinBounds(canvas, paint, maxWidth, text, textBounds);
            canvas.drawText(text, x, y, paint);
        }

        /**
         * Epoch seconds. The UTC zone does not change getTimeInMillis, which is independent of
         * time zone, and integer division drops the fraction, so 1500 ms gives 1.
         */
        public final long currentTimeSeconds() {
            return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000;
        }

    }

    /**
     * Static entry point that forwards its arguments unchanged to helper.drawWrappedText.
     */
    public static final void setTextForWidth(
            Canvas canvas,
            String text,
            float x,
            float y,
            float maxWidth,
            Rect textBounds,
            Paint paint) {
        helper.drawWrappedText(canvas, text, x, y, maxWidth, textBounds, paint);
    }

    public int width;
    public int height;
    public final Typeface regularTypeface;
    public final Typeface boldTypeface;
    public final Typeface italicTypeface;
    public final BannerPaint paint;
    /**
     * Scratch rectangle shared by text measurement in the constructor, the text helper calls and
     * the bitmap source rectangle in onDraw, so its contents hold only until the next use
     * overwrites them.
     */
    public final Rect textBounds = new Rect();
    public final Rect buttonBounds = new Rect();
    public final String firstUseText;
    public final String gameText;
    public final String offerText;
    public final String availabilityText;
    /**
     * Measured once at 12sp with the italic typeface, matching the paint state used when the offer
     * lines are drawn; drawing them at another size without remeasuring would misalign their right
     * edges.
     */
    public int offerTextWidth;
    public int availabilityTextWidth;
    public boolean attached;
    // 48 hours from now, in milliseconds
    public long endTime = System.currentTimeMillis() + 172800000L;
    public int buttonColor;
    public final Bitmap arrowBitmap;
    /**
     * Assigned directly by callers. While it is null, performClick shows the unavailable message
     * and isCampaignActive returns false.
     */
    public MarketingCampaign campaign;

    public RemyMarketingStaticBannerView(Context context) {
        this(context, null);
    }

    public RemyMarketingStaticBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemyMarketingStaticBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        regularTypeface = FontTextView.Companion.loadTypeface(context, FontTextView.FontType.GIBSON_REGULAR);
        boldTypeface = FontTextView.Companion.loadTypeface(context, FontTextView.FontType.GIBSON_BOLD);
        italicTypeface = FontTextView.Companion.loadTypeface(context, FontTextView.FontType.GIBSON_ITALIC);
        String string = getResources().getString(R.string.remy_marketing_be_the_first_to_use);
        firstUseText = string;
        String string2 = getResources().getString(R.string.remy_marketing_game_golf_pro);
        gameText = string2;
        String string3 = getResources().getString(R.string.remy_marketing_limited_time_offer);
        offerText = string3;
        String string4 = getResources().getString(R.string.remy_marketing_availability);
        availabilityText = string4;
        paint = new BannerPaint();
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_prev_white);
        buttonColor = ResourcesCompat.getColor(getResources(), R.color.american_red, null);
        paint.setTypeface(italicTypeface);
        Resources resources = getResources();
        paint.setTextSize(UnitUtils.spToPx(resources, 12f));
        // getTextBounds writes into textBounds, so each width is copied out before the next
        // measurement overwrites it.
        paint.getTextBounds(offerText, 0, offerText.length(), textBounds);
        offerTextWidth = textBounds.width();
        paint.getTextBounds(availabilityText, 0, availabilityText.length(), textBounds);
        availabilityTextWidth = textBounds.width();
    }

    public interface OnCompleteListener {

        void onComplete();
    }

    /**
     * Calls the listener at once on the calling thread; a null listener throws
     * NullPointerException.
     */
    public void notifyComplete(OnCompleteListener listener) {
        listener.onComplete();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Only one redraw is scheduled, a minute after attaching, not a repeating one. It is
        // skipped if the view has been detached by then.
        getHandler().postDelayed(
                () -> {
                    if (attached)
                        invalidate();
                }, 60000L);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width and height are 0 until onSizeChanged has run, so nothing is drawn before the first
        // layout.
        if (width <= 0 || height <= 0 || isInEditMode() || canvas == null) {
            return;
        }
        paint.setColor(Color.WHITE);
        paint.setTypeface(regularTypeface);
        // Layout for a 1000 x 200 px banner: this block is placed at (50, 80) with a 300 px limit,
        // the offer lines end at x 800, and the button circle is centred at (900, 100) with radius
        // 50.
        helper.drawWrappedText(canvas, firstUseText, width * .05f, height * .4f, width * .3f, textBounds, paint);
        paint.setTypeface(italicTypeface);
        Resources resources = getResources();
        paint.setTextSize(UnitUtils.spToPx(resources, 12f));
        // Subtracting the measured width right-aligns each line at 80% of the width; with
        // offerTextWidth 180 and width 1000 the text starts at x 620.
        canvas.drawText(offerText, width * 0.8f - offerTextWidth, .41f * height, paint);
        canvas.drawText(availabilityText, width * 0.8f - availabilityTextWidth, .67f * height, paint);
        paint.setTypeface(boldTypeface);
        // Still at 12sp from the previous step; only the typeface changes for this block.
        helper.drawWrappedText(canvas, gameText, .05f * width, height * .7f, width * .4f, textBounds, paint);
        // buttonColor is swapped between the pressed and normal colours by onTouchEvent.
        paint.setColor(buttonColor);
        canvas.drawCircle(.9f * width, .5f * height, height * .25f, paint);
        // Rotating about the circle centre turns the arrow bitmap around, and save/restore keep
        // the rotation from affecting later drawing.
        canvas.save();
        canvas.rotate(180f, .9f * width, height * .5f);
        textBounds.set(0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight());
        // The source rectangle covers the whole bitmap. The destination is a box centred on the
        // button, 3% of the width by 20% of the height, which is 885..915 by 80..120 on the 1000 x
        // 200 banner.
        buttonBounds.set((int)(width * 0.885f), (int)(height * .4f), (int)(width * .915f), (int)(height * .6f));
        canvas.drawBitmap(arrowBitmap, textBounds, buttonBounds, null);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    private void invalidateOnPress() {
        invalidate();
    }

    private void invalidateOnRelease() {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every call returns true, so the view consumes whole touch sequences wherever they start;
        // move events change nothing.
        if (event != null) {
            boolean onButton;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // inside the square that bounds the round button
                    onButton = event.getX() > width * .9f - (height * .25f) && event.getY() > height * .5f - (height * .25f) &&
                            event.getX() < width * .9f + (height * .25f) && event.getY() < height * .5f + (height * .25f);
                    // The test uses the square around the circle, so its corners count too. On the
                    // 1000 x 200 example that is x 850..950 and y 50..150, with the bounds
                    // excluded.
                    if (onButton) {
                        buttonColor = ResourcesCompat.getColor(getResources(), R.color.fuseOrange_semi_transparent, null);
                        post(this::invalidateOnPress);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    onButton = event.getX() > width * .9f - (height * .25f) && event.getY() > height * .5f - (height * .25f) &&
                            event.getX() < width * .9f + (height * .25f) && event.getY() < height * .5f + (height * .25f);
                    // Release and cancel always restore the normal colour, whether or not the
                    // press started on the button.
                    buttonColor = ResourcesCompat.getColor(getResources(), R.color.american_red, null);
                    post(this::invalidateOnRelease);
                    // Only the release position decides the click; where the press began is not
                    // checked.
                    if (onButton) {
                        performClick();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    buttonColor = ResourcesCompat.getColor(getResources(), R.color.american_red, null);
                    post(this::invalidateOnRelease);
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // The analytics event is sent on every click, before the campaign check.
        Analytics.GLOBAL_TRACKER.sendEvent("marketing_PRO", "marketing_banner", "show_marketing_screens");
        MarketingCampaign campaign = this.campaign;
        // With a campaign, the marketing activity is started from the launcher's intent, with
        // PlayGolfFragment.TAG passed along. Without one, a long toast shows the unavailable-offer
        // message instead.
        if (campaign != null)
            getContext().startActivity(RemyMarketingActivity.launcher.createIntent(getContext(), campaign, PlayGolfFragment.TAG));
        else
            Toaster.showMessageText(getResources().getString(R.string.remy_marketing_offer_unavailable), Toast.LENGTH_LONG);
        return true;
    }

    public final boolean isCampaignActive() {
        // True only while the campaign's end time is strictly greater than the current epoch
        // seconds; a null campaign gives false.
        return campaign != null && campaign.getEndTime() > helper.currentTimeSeconds();
    }

}
