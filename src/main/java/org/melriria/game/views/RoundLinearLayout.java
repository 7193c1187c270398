/*
 * Clips this linear layout's children to a rounded rectangle the size of the view, with the corner
 * radius read from XML. onSizeChanged rebuilds the clip path on each resize, and dispatchDraw
 * applies it around the children's drawing.
 */
package org.melriria.game.views;

import org.melriria.game.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.AppUtils;
import unnamed.Logger4;

public class RoundLinearLayout extends LinearLayout {

    public static final String LOG_TAG = AppUtils.getClassName(RoundLinearLayout.class);

    public final int baseRadius = 0;

    /**
     * Rebuilt in onSizeChanged; it is empty until the first size change.
     */
    public Path clipPath = new Path();

    public RectF bounds = new RectF();

    /**
     * Stays 0, giving square corners, when the view is built with only a context, since that
     * constructor skips readAttributes.
     */
    public int cornerRadius = 0;

    public RoundLinearLayout(final Context context) {
        super(context);
    }

    /**
     * Constructor with related attributes.
     *
     * @param context context
     * @param attrs attrs
     */
    public RoundLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public RoundLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Loads the custom XML attributes provided for this view.
     *
     * @param attrs The XML attribute set for this view.
     */
    public final void readAttributes(final AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundLinearLayout);
            // Index 0 of the styleable is read as a plain integer, defaulting to 0.
            cornerRadius = a.getInt(0, 0);
            a.recycle();
        }
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        int rc = canvas.save();
        try {
            // Where clipping to a path is not supported, the exception is logged and the children
            // are drawn unclipped.
            canvas.clipPath(clipPath);
        }
        catch (final UnsupportedOperationException e) {
            Logger4.error(LOG_TAG, "Handled - dispatchDraw:" + e, e);
        }
        super.dispatchDraw(canvas);
        // Restoring to the saved count undoes the clip, so the parent's later drawing is
        // unaffected.
        canvas.restoreToCount(rc);
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        bounds.set(0, 0, w, h);
        // For w 300, h 100 and cornerRadius 16 this gives a 300 by 100 rectangle with corners of
        // radius 16.
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
    }
}
