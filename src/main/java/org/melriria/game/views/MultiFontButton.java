/*
 * Button that draws two centred lines of its own over the normal button rendering: a regular line
 * at 35% of the height and a bold one at 65%. The constructors that take attributes read both
 * strings and a text size from R.styleable.MultiFontButton. onSizeChanged records the size the
 * draw positions depend on, and setText replaces both lines later. The single-argument constructor
 * reads no attributes, so textPaint keeps its default size and colour and both lines stay null
 * until setText.
 */
package org.melriria.game.views;

import org.melriria.game.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import unnamed.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Logger4;
import unnamed.TextRenderer;

public final class MultiFontButton extends AppCompatButton {

    public static final Companion Companion = new Companion(null);
    public static final String TAG = AppUtils.makeLogTag(MultiFontButton.class);
    /**
     * Zero until the first layout, so lines drawn before that are placed at the origin.
     */
    public float width;
    public float height;
    public final Rect textBounds = new Rect();

    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public String primaryText;

    public String secondaryText;

    public MultiFontButton(Context context) {
        super(context);
    }

    public MultiFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            readAttributes(attrs);
        }
    }

    public MultiFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            readAttributes(attrs);
        }
    }

    public final void readAttributes(AttributeSet attrs) {
        Context context = getContext();
        TypedArray typedArray = null;
        Resources.Theme theme = context == null ? null : context.getTheme();
        if (theme != null) {
            typedArray = theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.MultiFontButton,
                    0, 0);
        }
        String secondaryText = null;
        // Styleable index 0 is the primary line, 1 the text size and 2 the secondary line.
        this.primaryText = typedArray == null ? null : typedArray.getString(0);
        if (typedArray != null) {
            secondaryText = typedArray.getString(2);
        }
        this.secondaryText = secondaryText;
        float textSize = 12.0f;
        if (typedArray != null) {
            // Falls back to 12 pixels when the attribute is absent.
            textSize = typedArray.getDimensionPixelSize(1, 12);
        }
        if (typedArray != null) {
            // Recycled only after all three values are read, since the array cannot be used
            // afterwards.
            typedArray.recycle();
        }
        // Colour is copied once here, so later text-colour changes do not reach textPaint.
        this.textPaint.setColor(getCurrentTextColor());
        this.textPaint.setTextSize(textSize);
        this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }


    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips the custom lines in the layout editor; super still draws the normal button
        // content.
        if (isInEditMode() || canvas == null) return;
        if (!TextUtils.isEmpty(this.primaryText)) {
            // The typeface is reset for each line because both lines share one paint.
            this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            TextRenderer.drawCenteredText(canvas, this.textPaint, this.primaryText, this.width * 0.5f, this.height * 0.35f, this.textBounds);
        }
        if (!TextUtils.isEmpty(this.secondaryText)) {
            this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            TextRenderer.drawCenteredText(canvas, this.textPaint, this.secondaryText, this.width * 0.5f, this.height * 0.65f, this.textBounds);
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    /**
     * Stores both lines and requests a redraw so the new text shows.
     */
    public final void setText(String textOne, String textTwo) {
        Logger4.debug(TAG, "setText() called with: textOne[" + textOne + "], textTwo[" + textTwo + "]", null, 4, null);
        this.primaryText = textOne;
        this.secondaryText = textTwo;
        invalidate();
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
