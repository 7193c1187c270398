/*
 * Clips an image view to a circle and keeps it square wherever the measure specs allow. onMeasure
 * copies the one exact dimension onto the other, or, when neither is exact, uses the smaller
 * positive size for both. draw then clips the canvas to a circle before the normal image drawing.
 * The circle's diameter is the smaller of the view's width and height, and it is centred in the
 * view.
 */
package org.melriria.game.ui.remy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {
/**
 * Reused on every draw and reset first, so circles from earlier sizes do not pile up in the path.
 */
public Path clipPath = new Path();

@Override
public void setImageDrawable(Drawable drawable) {
super.setImageDrawable(drawable);
// Every non-null drawable gets level 1 as it is set; a null drawable only clears the image.
if (drawable != null) drawable.setLevel(1);
}

public CircleImageView(Context context) {
super(context);
}
public CircleImageView(Context context, AttributeSet attrs) {
super(context, attrs);
}
public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
super(context, attrs, defStyleAttr);
}

@Override
public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
//Both sizes fixed - no adjustment needed
} else if (widthMode == MeasureSpec.EXACTLY) {
widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
// Height reuses the same exact spec, so an exact width of 120 px yields a 120×120 view.
heightMeasureSpec = widthMeasureSpec;
} else if (heightMode == MeasureSpec.EXACTLY) {
//Height fixed - make width match
widthMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
heightMeasureSpec = widthMeasureSpec;
} else { //Sizes not fixed - use the smallest one fixed to fill the other
// If either size is 0, as often happens with UNSPECIFIED, the specs pass through unchanged; for
// example, AT_MOST 300 wide by 200 high becomes EXACTLY 200 for both.
if (widthSize > 0 && heightSize > 0) {
widthMeasureSpec = MeasureSpec.makeMeasureSpec(
(widthSize - heightSize > 0) ? heightSize : widthSize,
View.MeasureSpec.EXACTLY);

heightMeasureSpec = widthMeasureSpec;
}
}
super.onMeasure(widthMeasureSpec, heightMeasureSpec);
}

@Override
public void draw(Canvas canvas) {
// Saving and restoring confines the circular clip to this view's drawing, so later drawing on the
// same canvas is not clipped.
canvas.save();
clipPath.reset();
int radius = getWidth() < getHeight() ? getWidth() : getHeight();
// The centre and radius use integer division: a 100×150 view gives a circle of radius 50 centred
// at (50, 75).
clipPath.addCircle(getWidth()/2, getHeight()/2, radius/2, Path.Direction.CW);
canvas.clipPath(clipPath);
super.draw(canvas);
canvas.restore();
}
}
