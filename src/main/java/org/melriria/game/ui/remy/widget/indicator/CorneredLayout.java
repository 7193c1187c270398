/*
 * A FrameLayout whose drawing is clipped to a rounded rectangle with a separate radius for each
 * corner. The four radii and a background drawable come from the remy_cornered_background
 * styleable. Every background passed through setBackgroundDrawable is wrapped in WrappedDrawable.
 * The wrapper forwards drawing, bounds, alpha, filters, intrinsic size and opacity to the
 * original, and reports -1 as its minimum size. draw clips the whole canvas to the rounded path,
 * so both the background and the children are trimmed at the corners.
 */
package org.melriria.game.ui.remy.widget.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.StyleableAttributes;

/**
 * Allows set corners radius for viewgroup's background
 */

public class CorneredLayout extends FrameLayout {

/**
 * See {@link StyleableAttributes#remy_cornered_background}
 */
public final float[] cornerRadii;

public CorneredLayout(Context context) {
this(context, null);
}
public CorneredLayout(Context context, AttributeSet attrs) {
this(context, attrs, 0);
}
public CorneredLayout(Context context, AttributeSet attrs, int defStyleAttr) {
super(context, attrs, defStyleAttr);
TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.remy_cornered_background, defStyleAttr, 0);
// The indexes are positions in the styleable array; a missing attribute yields 0, which leaves
// that corner square.
float topLCornerRadius = a.getDimensionPixelSize(10, 0);
float topRCornerRadius = a.getDimensionPixelSize(11, 0);
float bottomRCornerRadius = a.getDimensionPixelSize(1, 0);
float bottomLCornerRadius = a.getDimensionPixelSize(2, 0);
cornerRadii = new float[] {
topLCornerRadius, topLCornerRadius,
topRCornerRadius, topRCornerRadius,
bottomRCornerRadius, bottomRCornerRadius,
bottomLCornerRadius, bottomLCornerRadius };
// Index 0 holds the background; it has to be read before recycle, after which the TypedArray must
// not be used.
Drawable defBackground = a.getDrawable(0);
a.recycle();
// Going through the overridden setter wraps the drawable as well, while a null background stays
// null.
setBackgroundDrawable(defBackground);
}

@Override
public void setBackgroundDrawable(final Drawable background) {
super.setBackgroundDrawable(background == null ? null : new WrappedDrawable(background));
}

@Override
public void draw(Canvas canvas) {
// The path is rebuilt from the current size on every draw, so a resize gets matching corners;
// clipping before super.draw also trims the background and the children.
Path roundedPath = new Path();
RectF rect = new RectF(0, 0, getWidth(), getHeight());
roundedPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
canvas.clipPath(roundedPath);
super.draw(canvas);
}


public static final class WrappedDrawable extends Drawable {
public Drawable wrapped;
public boolean mutated;

public WrappedDrawable(final Drawable toBeWrapped) {
wrapped = toBeWrapped;
}

@Override
public void draw(final Canvas canvas) {
if (wrapped != null) wrapped.draw(canvas);
}

@Override
public void onBoundsChange(final Rect bounds) {
// Copying the wrapper's bounds makes the wrapped drawable paint into exactly the area the view
// assigned.
wrapped.setBounds(bounds);
}

@Override
public void setAlpha(final int alpha) {
if (wrapped != null) wrapped.setAlpha(alpha);
}

@Override
public void setColorFilter(final ColorFilter colorFilter) {
if (wrapped != null) wrapped.setColorFilter(colorFilter);
}

@Override
public void setDither(final boolean dither) {
if (wrapped != null) wrapped.setDither(dither);
}

@Override
public void setFilterBitmap(final boolean filter) {
if (wrapped != null) wrapped.setFilterBitmap(filter);
}

@Override
public int getIntrinsicHeight() {
return wrapped != null ? wrapped.getIntrinsicHeight() : -1;
}

@Override
public int getIntrinsicWidth() {
return wrapped != null ? wrapped.getIntrinsicWidth() : -1;
}

@Override
public int getMinimumHeight() {
return -1;
}

@Override
public int getMinimumWidth() {
return -1;
}

@Override
public int getOpacity() {
// PixelFormat.TRANSPARENT is reported when nothing is wrapped.
return wrapped != null ? wrapped.getOpacity() : PixelFormat.TRANSPARENT;
}

@Override
public Drawable mutate() {
// The mutated flag limits this to the first call; mutating the wrapped drawable too keeps later
// alpha or filter changes from reaching other drawables that share its constant state.
if (wrapped != null && !mutated && super.mutate() == this) {
wrapped.mutate();
mutated = true;
}
return this;
}
}
}
