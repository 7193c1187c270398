/*
 * Clips the children of this relative layout to a rounded rectangle matching the view's size,
 * using a corner radius taken from XML. Each constructor passes its attributes to readAttributes,
 * onSizeChanged rebuilds the clip path, and dispatchDraw saves the canvas, clips, draws the
 * children and restores.
 */
package org.melriria.game.views;

import org.melriria.game.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Logger4;
import unnamed.Preconditions4;

public final class RoundRelativeLayout extends RelativeLayout {

    /**
     * Empty holder with no members besides its constructors.
     */
    public static final Companion Companion = new Companion(null);
    public static final String LOG_TAG;
    /**
     * Set only by readAttributes; it stays 0, giving square corners, when no attributes are given.
     */
    public int cornerRadius;
    public final Path clipPath = new Path();
    public final RectF bounds = new RectF();

    public final void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.RoundRelativeLayout);
            Preconditions4.checkNotNullExpressionValue(a, "context.obtainStyledAttr\u2026able.RoundRelativeLayout)");
            // Attribute index 0 is read as an integer, defaulting to 0.
            this.cornerRadius = a.getInt(0, 0);
            a.recycle();
        }

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        Preconditions4.checkNotNullParameter(canvas, "canvas");
        final int rc = canvas.save();

        try {
            canvas.clipPath(this.clipPath);
        } catch (UnsupportedOperationException e) {
            Logger4.error(LOG_TAG, "Handled - dispatchDraw:" + e, e);
        }

        super.dispatchDraw(canvas);
        // Undoes the clip so drawing after this view's children is unaffected.
        canvas.restoreToCount(rc);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.clipPath.reset();
        this.bounds.set(0.0F, 0.0F, (float) w, (float) h);
        // Uses the radius read at construction; a later change to cornerRadius only takes effect
        // on the next size change.
        this.clipPath.addRoundRect(this.bounds, (float) this.cornerRadius, (float) this.cornerRadius, Path.Direction.CW);
        this.clipPath.close();
    }

    public RoundRelativeLayout(Context context) {
        super(context);
        // A null set makes readAttributes do nothing.
        this.readAttributes(null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(attrs);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readAttributes(attrs);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public Companion() {
        }
    }

    static {
        String tag = AppUtils.getClassName(RoundRelativeLayout.class);
        Preconditions4.checkNotNullExpressionValue(tag, "makeLogTag(RoundRelativeLayout::class.java)");
        LOG_TAG = tag;
    }

}
