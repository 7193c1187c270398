/*
 * Draws a message inside a translucent red rounded box, with a rotated "+" badge near the
 * top-right corner, and collapses to zero height when that corner is tapped. The message comes
 * from the first styleable attribute or from setMessage; with no message, draw paints nothing
 * beyond the base view. Each draw sets the layout height to the wrapped text's height plus 60 dp,
 * or to 0 once dismissed. onTouchEvent records the press, and a quick release in the corner region
 * calls performClick, which sets dismissed and collapses the view.
 */
package org.melriria.game.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.melriria.game.R;

import unnamed.DpDimension;
import unnamed.Preconditions4;
import unnamed.TextRenderer;
import unnamed.UnitUtils;

/**
 * Used to display error notices in the app.
 */
public final class ErrorBubbleView extends View {

    public final String badgeText = "+";
    /**
     * Shared by the message and the badge; draw switches its size between 15 sp and 22 sp.
     */
    public final TextPaint textPaint;
    /**
     * Press position, handed to TextRenderer.handleTouch on release.
     */
    public final Point touchDownPoint = new Point();
    public final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bubbleRect = new RectF();
    public final Rect textBounds = new Rect();
    public long touchDownTime;
    /**
     * Once performClick sets this, draw keeps the height at 0; nothing here clears it again.
     */
    public boolean dismissed;
    public String message;

    public ErrorBubbleView(Context context) {
        this(context, null);
    }

    public ErrorBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        this.textPaint = textPaint;
        // Without attributes, message stays null until setMessage is called, and draw returns
        // early.
        if (attrs == null) return;

        TypedArray styledAttrs = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ErrorBubbleView, defStyle, 0);
        Preconditions4.checkNotNullExpressionValue(styledAttrs,
                "context.theme.obtainStyl…bleView, defStyleAttr, 0)");

        // Attribute index 0 holds a string resource id; if it is absent, R.string.empty_string is
        // used.
        message = getResources().getString(styledAttrs.getResourceId(0, R.string.empty_string));

        // A TypedArray is a pooled resource and must be recycled once read.
        styledAttrs.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        String message = this.message;
        // TextUtils.isEmpty treats null and an empty string alike, so no message means no bubble.
        if (canvas == null || isInEditMode() || TextUtils.isEmpty(message)) return;

        float bubbleInset = DpDimension.TEN.getDimension();
        float bubbleRadius = DpDimension.FIFTEEN.getDimension();
        // The box is inset 10 dp from every edge, with a 15 dp corner radius.
        bubbleRect.set(bubbleInset, bubbleInset, (float) (getWidth()) - bubbleInset, (float) (getHeight()) - bubbleInset);
        bubblePaint.setColor(Color.parseColor("#88FF0000"));
        bubblePaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bubbleRect, bubbleRadius, bubbleRadius, bubblePaint);

        // Same rectangle again, this time stroked 1 dp in opaque red over the translucent fill.
        bubbleRect.set(bubbleInset, bubbleInset, (getWidth() - bubbleInset), (getHeight() - bubbleInset));
        bubblePaint.setColor(Color.RED);
        bubblePaint.setStyle(Paint.Style.STROKE);
        bubblePaint.setStrokeWidth(DpDimension.ONE.getDimension());
        canvas.drawRoundRect(bubbleRect, bubbleRadius, bubbleRadius, bubblePaint);

        textPaint.setTextSize(UnitUtils.spToPx(getResources(), 15f));
        // Height of the wrapped message, drawn with the view width less 60 dp; it feeds the layout
        // height set at the end.
        int textHeight = TextRenderer.layoutHeight(TextRenderer.drawWrappedText(canvas, String.valueOf(message), textPaint,
                (getWidth() - DpDimension.SIXTY.getDimensionInt()),
                DpDimension.TWENTY_FIVE.getDimension(),
                DpDimension.TWENTY.getDimension(), 0, 0, null,
                0 , 0 ,false, 0,
                null, null, 0, 0, 0,
                0, 262112, null), textBounds);

        // The save and restore pair confines the rotation to the badge, so later drawing is
        // unrotated.
        canvas.save();
        textPaint.setTextSize(UnitUtils.spToPx(getResources(), 22f));

        int badgeHeight = TextRenderer.measureTextWidth(textPaint,
                badgeText, textBounds);
        textPaint.getTextBounds(this.badgeText, 0, badgeText.length(), textBounds);
        // Pivot for the rotation: half the glyph's width to the right of the text start, which is
        // 25 dp from the right edge, at 30 dp down plus half of badgeHeight.
        float badgeX = getWidth() - DpDimension.TWENTY_FIVE.getDimension() + textBounds.width() / 2;
        canvas.rotate(-45f, badgeX, DpDimension.THIRTY.getDimension() + (float) (badgeHeight / 2));
        canvas.drawText(badgeText, (float) (getWidth()) - DpDimension.TWENTY_FIVE.getDimension(),
                DpDimension.THIRTY.getDimension(), textPaint);

        canvas.restore();
        ViewGroup.LayoutParams params = getLayoutParams();
        // Example: text 80 px tall at density 2, where 60 dp is 120 px, gives a height of 200 px.
        params.height = (!dismissed) ?
                textHeight + DpDimension.SIXTY.getDimensionInt() : 0;
        setLayoutParams(params);
    }

    public final void setMessage(String message) {
        Preconditions4.checkNotNullParameter(message, "message");
        this.message = message;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, DOWN included, keeps the whole gesture coming to this
        // view.
        if (event == null) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                touchDownPoint.set((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts only if released within the system tap timeout, if handleTouch
                // returns false, and if the release lies in the top-right region: for a 300 px
                // width at density 2, that means x above 250 and y below 60.
                if ((System.currentTimeMillis() - touchDownTime) < ViewConfiguration.getTapTimeout())
                    if (!TextRenderer.handleTouch(this, getContext(), event, touchDownPoint))
                        if ((event.getX() > getWidth() - DpDimension.TWENTY_FIVE.getDimension()) && ((event.getY() < DpDimension.THIRTY.getDimension()) && (event.getY() < DpDimension.THIRTY.getDimension()))) {
                            performClick();
                        }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return true;
    }

    @Override
    public boolean performClick() {
        // super.performClick runs any click listener and accessibility handling before the bubble
        // collapses.
        super.performClick();
        dismissed = true;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Height 0 hides the bubble, and draw keeps it at 0 because dismissed stays true.
        params.height = 0;
        setLayoutParams(params);
        return true;
    }
}
