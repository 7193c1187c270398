/*
 * First marketing page, drawing three feature rows under a two-line title. Each row is an image in
 * the left column paired with a heading and a wrapped paragraph in the right column. The page
 * draws after the base header, reusing the base's shared paint for headings and titles and its own
 * BodyTextPaint for paragraphs. All positions are fractions of the view size, with the rows
 * starting at 23.5%, 48.7% and 73.3% of the height. Strings and bitmaps load once at construction,
 * and the field initialisers run after the base constructor, so getResources is available to them.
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
import org.melriria.game.views.FontTextView;

import unnamed.CanvasUtils;
import unnamed.UnitUtils;

/**
 * Page One of Remy Player Marketing Screens.
 */
public final class RemyMarketingScreenOneView extends BaseRemyMarketingScreenView {

    /**
     * Loads the same regular font as the base field of the same name, which this field hides
     * within this class.
     */
    public final Typeface regularTypeface;
    public final Typeface boldTypeface;
    public final Bitmap medallionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.remy_marketing_medallion);
    public final Bitmap tagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.remy_marketing_tag_club);
    public final Bitmap boxBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.remy_marketing_box);
    public final String weListenedText = getResources().getString(R.string.remy_marketing_we_listened);
    public final String weImprovedText = getResources().getString(R.string.remy_marketing_we_improved);
    public final String weDeliveredText = getResources().getString(R.string.remy_marketing_we_delivered);
    public final String noTaggingText = getResources().getString(R.string.remy_marketing_no_tagging);
    public final String breakthroughText = getResources().getString(R.string.remy_marketing_breakthrough);
    public final String beTheFirstText = getResources().getString(R.string.remy_marketing_be_the_first);
    public final String bestInClassText = getResources().getString(R.string.remy_marketing_best_in_class);
    public final String performanceText = getResources().getString(R.string.remy_marketing_performance);
    /**
     * Paragraph paint kept separate from the shared paint, so the size, typeface and stroke set on
     * the shared paint do not reach the paragraphs.
     */
    public final BodyTextPaint textPaint;

    public RemyMarketingScreenOneView(final Context context) {
        this(context, null);
    }

    public RemyMarketingScreenOneView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemyMarketingScreenOneView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        regularTypeface = FontTextView.Companion.loadTypeface(context, FontTextView.FontType.GIBSON_REGULAR);
        boldTypeface = FontTextView.Companion.loadTypeface(context, FontTextView.FontType.GIBSON_BOLD);
        textPaint = new BodyTextPaint(context, this);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // The base header leaves its size and typeface on the shared paint, and the heading step
        // below sets both before drawing.
        super.onDraw(canvas);

        if (getVWidth() > 0 && getVHeight() > 0 && !isInEditMode() && null != canvas) {

            float xPos = getVWidth() * .045f;
            float yPos = getVHeight() * .235f;

            // Medallion
            getSrcRect().set(0, 0, medallionBitmap.getWidth(), medallionBitmap.getHeight());
            // Every image is stretched into the same 41.35% × 20.5% box; on a 1000×2000 view the
            // three rows span y 470–880, 974–1384 and 1466–1876, all from x 45 to 458.5.
            getDestRect().set(xPos, yPos, xPos + getVWidth() * .4135f, yPos + getVHeight() * .205f);

            canvas.drawBitmap(medallionBitmap, getSrcRect(), getDestRect(), null);

            xPos = getVWidth() * .045f;
            yPos = getVHeight() * .487f;

            // Tag
            getSrcRect().set(0, 0, tagBitmap.getWidth(), tagBitmap.getHeight());
            getDestRect().set(xPos, yPos, xPos + getVWidth() * .4135f, yPos + getVHeight() * .205f);

            canvas.drawBitmap(tagBitmap, getSrcRect(), getDestRect(), null);

            xPos = getVWidth() * .045f;
            yPos = getVHeight() * .733f;

            // Box
            getSrcRect().set(0, 0, boxBitmap.getWidth(), boxBitmap.getHeight());
            getDestRect().set(xPos, yPos, xPos + getVWidth() * .4135f, yPos + getVHeight() * .205f);

            canvas.drawBitmap(boxBitmap, getSrcRect(), getDestRect(), null);

            xPos = getVWidth() * .526f;
            yPos = getVHeight() * .285f;

            // Draw We Listened text
            getPaint().setTypeface(regularTypeface);
            // All headings share 21sp regular white, each 5 points below the top of its image, at
            // 28.5%, 53.7% and 78.3% of the height.
            getPaint().setTextSize(UnitUtils.spToPx(getResources(), 21f));
            getPaint().setColor(Color.WHITE);
            canvas.drawText(weListenedText, xPos, yPos, getPaint());

            xPos = getVWidth() * .526f;
            yPos = getVHeight() * .537f;

            // Draw We Improved text
            getPaint().setColor(Color.WHITE);
            canvas.drawText(weImprovedText, xPos, yPos, getPaint());

            xPos = getVWidth() * .526f;
            yPos = getVHeight() * .783f;

            // Draw We Delivered text
            getPaint().setColor(Color.WHITE);
            canvas.drawText(weDeliveredText, xPos, yPos, getPaint());

            // The wrap width is 42.1% of the width truncated to an int, so a 1000-wide view gives
            // 421 pixels and the text runs from x 526 to 947.
            int wrapWidth = (int) (getVWidth() * .421f);
            xPos = getVWidth() * .526f;
            // Each paragraph starts 2 points below its heading, at 30.5%, 55.7% and 80.3% of the
            // height.
            yPos = getVHeight() * .305f;

            // Draw No tagging text
            getPaint().setTextSize(UnitUtils.spToPx(getResources(), 14f));
            // Draws through textPaint, so paragraphs get BodyTextPaint's 13sp white regular style
            // rather than the shared paint's state.
            CanvasUtils.drawMultilineText(
                canvas,
                noTaggingText,
                textPaint,
                wrapWidth,
                xPos,
                yPos,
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

            xPos = getVWidth() * .526f;
            yPos = getVHeight() * .557f;

            // Draw Breakthrough text
            CanvasUtils.drawMultilineText(
                canvas,
                breakthroughText,
                textPaint,
                wrapWidth,
                xPos,
                yPos,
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

            xPos = getVWidth() * .526f;
            yPos = getVHeight() * .803f;

            // Draw Be The First text
            CanvasUtils.drawMultilineText(
                canvas,
                beTheFirstText,
                textPaint,
                wrapWidth,
                xPos,
                yPos,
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

            xPos = getVWidth() * .473f;
            yPos = getVHeight() * .153f;

            // Draw Best In Class text
            CanvasUtils.fitTextToWidth(canvas, getPaint(), getVWidth() * .473f, bestInClassText, getSrcRect());
            canvas.drawText(bestInClassText, xPos, yPos, getPaint());

            xPos = getVWidth() * .473f;
            yPos = getVHeight() * .21f;

            // Draw Performance text
            getPaint().setTypeface(boldTypeface);

            CanvasUtils.fitTextToWidth(canvas, getPaint(), getVWidth() * .473f, performanceText, getSrcRect());
            canvas.drawText(performanceText, xPos, yPos, getPaint());
        }
    }
}
