/*
 * Draws a three-step progress track: dots at the left inset, the center and the right inset,
 * joined by a line, with a label under each dot and a larger red-and-white selector. setPosition
 * records the previous and new step x positions and runs a 500 ms linear animator. onDraw uses
 * that animator's fraction to place the selector between the two positions. Dot and label colors
 * are chosen from the selector's current x, so steps change color as the selector passes fixed
 * thresholds.
 */
package org.melriria.game.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import org.melriria.game.R;

import unnamed.UnitUtils;
import androidx.core.content.res.ResourcesCompat;
import unnamed.TextRenderer;

public final class LoginBreadcrumbView extends View {

	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Rect textBounds = new Rect();
	/**
	 * Only its animated fraction is read; setPosition replaces it on each move.
	 */
	public ValueAnimator animator;
	public int width, height;
	/**
	 * Vertical center of the track and dots, 10 dp in pixels.
	 */
	public final float centerY;
	/**
	 * 25 dp in pixels: the x of the first step and the distance of the last step from the right
	 * edge.
	 */
	public final float inset;

	public int position;
	public float startX;
	public float targetX;
	/**
	 * Animation progress from 0 to 1; it starts at 1 so the selector is drawn at targetX before
	 * any move.
	 */
	public float fraction;

	public LoginBreadcrumbView(Context context) {
		super(context);

		paint.setTextSize(UnitUtils.spToPx(getResources(), 10f));

		animator = ValueAnimator.ofInt(0, 1);
		fraction = 1;
		centerY = UnitUtils.dipToPx(getContext().getResources(), 10);
		inset = UnitUtils.dipToPx(getResources(), 25);
		targetX = inset;
	}

	public LoginBreadcrumbView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint.setTextSize(UnitUtils.spToPx(getResources(), 10f));

		animator = ValueAnimator.ofInt(0, 1);
		fraction = 1;
		centerY = UnitUtils.dipToPx(getContext().getResources(), 10);
		inset = UnitUtils.dipToPx(getResources(), 25);
		targetX = inset;
	}

	public LoginBreadcrumbView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		paint.setTextSize(UnitUtils.spToPx(getResources(), 10f));

		animator = ValueAnimator.ofInt(0, 1);
		fraction = 1;
		centerY = UnitUtils.dipToPx(getContext().getResources(), 10);
		inset = UnitUtils.dipToPx(getResources(), 25);
		targetX = inset;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode()) {
			return;
		}
		if (canvas == null) {
			return;
		}

		final float xInset = UnitUtils.dipToPx(getResources(), 25);
		final float textOffset = UnitUtils.dipToPx(getResources(), 10);

		// Connecting line
		paint.setColor(ResourcesCompat.getColor(getResources(), R.color.fuseGreyLte, null));
		canvas.drawLine(xInset, centerY, width - xInset, centerY, paint);

		// Both branches reduce to startX + (targetX - startX) * fraction. Example: with width 1000
		// and inset 75, a move from step 0 to step 1 at fraction 0.5 gives 75 + 425 * 0.5 = 287.5.
		final float giveOrTakeX = targetX > startX ? startX + (targetX - startX) * fraction : startX - (startX - targetX) * fraction;

		// Position dots
		drawDot(canvas, xInset, 0, giveOrTakeX);
		drawDot(canvas, width / 2, 1, giveOrTakeX);
		drawDot(canvas, width - xInset, 2, giveOrTakeX);

		// Draw the selector
		drawSelector(canvas, giveOrTakeX);

		// Labels
		paint.setColor(labelColor(0, giveOrTakeX));
		TextRenderer.drawText(canvas, paint, "ACCOUNT", xInset, height - textOffset, textBounds);

		paint.setColor(labelColor(1, giveOrTakeX));
		TextRenderer.drawText(canvas, paint, "PERSONAL", width / 2, height - textOffset, textBounds);

		paint.setColor(labelColor(2, giveOrTakeX));
		TextRenderer.drawText(canvas, paint, "GOLF", width - xInset, height - textOffset, textBounds);
	}

	/**
	 * Step 0 is always white. Step 1 turns white once x passes the midpoint between steps 0 and 1,
	 * and step 2 once x reaches the midpoint between steps 1 and 2. With width 1000 and inset 75,
	 * those thresholds are 287.5 and 712.5.
	 */
	public int labelColor(int position, float x) {
		final float t1 = inset + (width / 2);
		final float c1 = t1 / 2;

		final float t2 = (width / 2) + (width - inset);
		final float c2 = t2 / 2;

		switch (position) {
			case 0:
				return Color.WHITE;
			case 1:
				return x > c1 ? Color.WHITE : ResourcesCompat.getColor(getResources(), R.color.fuseGreyLte, null);
			case 2:
				return x >= c2 ? Color.WHITE : ResourcesCompat.getColor(getResources(), R.color.fuseGreyLte, null);
			default:
				return ResourcesCompat.getColor(getResources(), R.color.fuseGreyLte, null);
		}
	}

	/**
	 * Step 0's ring is always white and step 1's turns white once x passes the center; every other
	 * step stays grey.
	 */
	public int outerDotColor(int position, float x) {
		switch (position) {
			case 0:
				return Color.WHITE;
			case 1:
				return x > (width / 2) ? Color.WHITE : ResourcesCompat.getColor(getResources(), R.color.fuseGreyLte, null);
			default:
				return ResourcesCompat.getColor(getResources(), R.color.fuseGreyLte, null);
		}
	}

	/**
	 * Step 0's center is always red and step 1's turns red once x passes the center; every other
	 * step stays black.
	 */
	public int innerDotColor(int position, float x) {
		switch (position) {
			case 0:
				return ResourcesCompat.getColor(getResources(), R.color.american_red, null);
			case 1:
				return x > (width / 2) ? ResourcesCompat.getColor(getResources(), R.color.american_red, null) : Color.BLACK;
			default:
				return Color.BLACK;
		}
	}

	public void drawDot(Canvas canvas, float x, int position, float giveOrTakeX) {
		paint.setColor(outerDotColor(position, giveOrTakeX));
		canvas.drawCircle(x, centerY, UnitUtils.dipToPx(getResources(), 5f), paint);
		paint.setColor(innerDotColor(position, giveOrTakeX));
		canvas.drawCircle(x, centerY, UnitUtils.dipToPx(getResources(), 4f), paint);
	}

	public void drawSelector(Canvas canvas, float x) {
		paint.setColor(Color.WHITE);
		canvas.drawCircle(x, centerY, UnitUtils.dipToPx(getResources(), 10), paint);
		paint.setColor(ResourcesCompat.getColor(getResources(), R.color.american_red, null));
		canvas.drawCircle(x, centerY, UnitUtils.dipToPx(getResources(), 8), paint);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		width = w;
		height = h;
		// Keeps the target in line with the new width; startX is not recomputed.
		targetX = positionToX(position);
	}

	public float positionToX(int pos) {
		switch (pos) {
			case 0:
				return inset;
			case 1:
				return width / 2;
			case 2:
				return width - inset;
		}
		// Any index other than 0, 1 or 2 maps to the last step.
		return width - inset;
	}

	public void setPosition(int position) {
		// Out-of-range or unchanged positions are ignored, so the animation does not restart.
		if (position < 0 || position > 2) {
			return;
		}
		if (this.position == position) {
			return;
		}

		int olp = this.position;
		this.position = position;
		// The move starts from the previous step's resting x, not from wherever a cancelled
		// animation left the selector.
		this.startX = positionToX(olp);
		this.targetX = positionToX(position);

		animator.cancel();
		this.animator = ValueAnimator.ofInt(0, 1);
		animator.setDuration(500);
		animator.setInterpolator(new LinearInterpolator());

		animator.addUpdateListener(valueAnimator -> {
			// The 0.01 floor puts every update at least 1% of the way toward the target.
			this.fraction = Math.max(valueAnimator.getAnimatedFraction(), 0.01f);
			LoginBreadcrumbView.this.postInvalidate();
		});

		animator.start();
	}

}
