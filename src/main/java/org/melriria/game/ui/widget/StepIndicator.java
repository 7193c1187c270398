/*
 * Draws a horizontal progress line with a circle and a label for each step. When there are more
 * steps than visibleStepsCount, it scrolls the drawing to keep the progress point near the centre.
 * progress is a percentage, 0 at the first step and 100 at the last. setProgress posts
 * animateProgress, which turns a step index into that percentage and either sets it directly or
 * animates it, invalidating on each frame. onDraw translates the canvas and lets each Step draw
 * its label and circle. It collects the circle outlines and cuts them out of the line, then draws
 * the line and, when useDarken is set, fades the edges with gradients.
 */
package org.melriria.game.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.melriria.game.views.FontTextView;

import unnamed.AppUtils;

public class StepIndicator extends View {
	public int progressWaitColor = 0;

	public int progressDoneColor = 0;

	/**
	 * A fraction of half the view height, used as the stroke width of both the line and the circle
	 * outlines.
	 */
	public float strokeRatio = 0.05f;

	/**
	 * Circle radii as fractions of half the height, halved again: with a height of 200, the
	 * minimum radius is 12.5 and the maximum is 35.
	 */
	public float minCircleRatio = 0.25f, maxCircleRatio = 0.7f;

	public float defaultTextSizeRatio = 0.55f, selectedTextSizeRatio = 0.65f;

	public List<Step> steps = new ArrayList<>();

	/**
	 * setSteps sets this to the step count; a smaller value widens the content past the view
	 * width, so the drawing scrolls.
	 */
	public int visibleStepsCount = 0;

	public boolean useDarken = false;

	/**
	 * The target of the last animateProgress call; the next animation starts from here, not from
	 * any value still in flight.
	 */
	public float previousProgress = 0F;

	public float progress = 0F;

	public ValueAnimator progressAnimator = null;

	public Path clipPath = new Path();
	public RectF clipRect = new RectF();

	public StepIndicator(Context context) {
		this(context, null);
	}
	public StepIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public StepIndicator(Context context,
						 AttributeSet attrs,
						 int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// disable hardware acceleration
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setSrokeSize(float ratio) {
		strokeRatio = ratio;
	}

	public void setCircleSize(float minRatio, float maxRation) {
		this.minCircleRatio = minRatio;
		this.maxCircleRatio = maxRation;
	}

	public static float getStrokeRatio(StepIndicator indicator) {
		return indicator.strokeRatio;
	}

	public static float getMinCircleRatio(StepIndicator indicator) {
		return indicator.minCircleRatio;
	}

	public static float getMaxCircleRatio(StepIndicator indicator) {
		return indicator.maxCircleRatio;
	}

	public void setVisibleStepsCount(int val) {
		visibleStepsCount = val;
	}

	public void setSteps(List<Step> steps) {
		this.steps.clear();
		this.steps.addAll(steps);
		setVisibleStepsCount(steps.size());
	}

	public void setTextSizeRatio(float defaultTextSize, float selectedTextSize) {
		// Values from 0.01 to 1 inclusive pass; anything else throws before either field changes.
		if (defaultTextSize > 1 || defaultTextSize < .01 || selectedTextSize > 1 || selectedTextSize < .01)
			throw new IllegalArgumentException("default and selected ratio must be in range 0.01 < val < 1");
		defaultTextSizeRatio = defaultTextSize;
		selectedTextSizeRatio = selectedTextSize;
	}

	public int getStepsCount() {
		return steps.size();
	}

	public static float getProgress(StepIndicator indicator) {
		return indicator.progress;
	}

	public void setProgressWaitColor(int color) {
		// Takes a color resource id and resolves it at once, so the stored field holds an ARGB
		// color.
		this.progressWaitColor = getResources().getColor(color);
	}

	public static int getProgressWaitColor(StepIndicator indicator) {
		return indicator.progressWaitColor;
	}

	public void setProgressDoneColor(int color) {
		this.progressDoneColor = getResources().getColor(color);
	}

	public static int getProgressDoneColor(StepIndicator indicator) {
		return indicator.progressDoneColor;
	}

	/**
	 * when set true, the drawn content fades out
	 * towards the edges away from the current progress point
	 *
	 * @param val true or false
	 */
	public void setUseDarken(boolean val) {
		useDarken = val;
	}

	public final void drawFadeEdges(float progressX, Canvas canvas, float width, float height, RectF dstRect) {
		Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps what is already drawn, scaled by the gradient's alpha, so content fades to
		// transparent toward the edge where the gradient is transparent.
		gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		// The right fade is drawn only while the right gap exceeds a quarter of the left gap; for
		// a window of 0 to 400 with progressX 350, the left gap is 350, its quarter 87.5 exceeds
		// the right gap of 50, so only the left fade is drawn.
		if ((progressX - dstRect.left) / 4 < dstRect.right - progressX) {
			gradientPaint.setShader(new LinearGradient(
					progressX, 0,
					dstRect.right, 0,
					Color.BLACK, Color.TRANSPARENT,
					Shader.TileMode.CLAMP));
			canvas.drawRect(progressX, 0, dstRect.right, height, gradientPaint);
		}

		if (progressX - dstRect.left > (dstRect.right - progressX) / 4) {
			gradientPaint.setShader(new LinearGradient(
					dstRect.left, 0,
					progressX, 0,
					Color.TRANSPARENT, Color.BLACK,
					Shader.TileMode.CLAMP));
			canvas.drawRect(dstRect.left, 0, progressX, height, gradientPaint);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		final int stepsCount = getStepsCount();
		if (stepsCount == 0) return;

		final float width = getWidth(),
				height = getHeight();

		// Example: 5 steps, 3 visible and a width of 300 give widthScaled 500, stepWidth 100 and a
		// half step of 50.
		final float widthScaled = width * ((float) stepsCount / visibleStepsCount);
		final float stepWidth = widthScaled / stepsCount, stepWidthHalf = stepWidth / 2f;
		// With those numbers, progress 50 gives optimalScrollX 200 and scrollToX −150 + 50 + 200 =
		// 100, inside the range 0 to 200; progress 0 gives −100, which is clamped to 0.
		final float optimalScrollX = (progress == 0 ? 0 : (widthScaled - stepWidth) * (progress / 100));
		float scrollToX = -(width / 2) + stepWidthHalf + optimalScrollX;


		if (scrollToX < 0) scrollToX = 0;
		else if (scrollToX > widthScaled - width) scrollToX = widthScaled - width;
		canvas.translate(-scrollToX, 0);

		// The visible window, in content coordinates, inset by half a step on each side; with
		// useDarken it limits the line to that span.
		clipRect.set(stepWidthHalf + scrollToX, 0, getWidth() + scrollToX - stepWidthHalf, getHeight());

		canvas.save();
		clipPath.reset();
		for (int index = 0; index < getStepsCount(); index++) {
			// Labels and circles are drawn before the clip is applied, so only the line is
			// affected by the cut-outs.
			Path p = Step.drawStepAt(steps.get(index), (int) widthScaled, (int) height, this, index, canvas);
			clipPath.addPath(p);
		}
		// DIFFERENCE removes the circle outlines from the drawable area, so the line does not pass
		// through any circle.
		canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
		if (useDarken) {
			canvas.save();
			canvas.clipRect(clipRect);
		}
		float progressXPos = drawProgressLine((int) widthScaled, (int) height, canvas);
		if (useDarken) canvas.restore();
		canvas.restore();

		// Reset to the full visible window in content coordinates, which bounds the edge fades.
		clipRect.set(scrollToX, 0, getWidth()+ scrollToX, getHeight());
		if (useDarken) drawFadeEdges(progressXPos, canvas, widthScaled, height, clipRect);
	}

	public final float drawProgressLine(int width, int height, Canvas canvas) {
		final float heightHalf = height / 2f,
				strokeSize = heightHalf * strokeRatio,
				circlePadding = width / getStepsCount() / 2;

		final float lineWidth = width - circlePadding * 2f;

		Paint p = new Paint();
		p.setColor(progressDoneColor);
		p.setStrokeWidth(strokeSize);
		// The line sits a quarter of the way down the view, shifted by half a stroke.
		float yPos = heightHalf / 2f + strokeSize / 2f;
		// Example: width 500 and 5 steps give a line from 50 to 450; progress 25 splits the done
		// and wait colours at 150, and that x is returned for the fade.
		float stopX = circlePadding + lineWidth * (progress / 100);
		canvas.drawLine(circlePadding, yPos, stopX, yPos, p);

		p.setColor(progressWaitColor);
		canvas.drawLine(circlePadding + lineWidth * (progress / 100), yPos, width - circlePadding, yPos, p);

		return circlePadding + lineWidth * (progress / 100);
	}


	public static final class Builder {
		public Step step;
		public Context context;

		public Builder(Context context) {
			this.context = context;
			step = new Step();
		}

		/**
		 * The title must not be null, because drawLabel measures and draws it.
		 */
		public Builder setTitle(String title) {
			Step.setTitle(step, Objects.requireNonNull(title));
			return this;
		}

		public Builder setTypeface(FontTextView.FontType typeface) {
			Step.setTypeface(step, typeface);
			return this;
		}

		public Builder setFillColor(int res) {
			Step.setFillColor(step, context.getResources().getColor(res));
			return this;
		}

		public Step build() {
			Step out = step;
			// A builder yields one step; after build, the null field makes any further setter call
			// throw NullPointerException.
			step = null;
			return out;
		}
	}

	public final static class Step {
		public int fillColor = 0;
		public String title;
		public FontTextView.FontType typeface;


		public final void drawLabel(int width,
							   int height,
							   StepIndicator indicator,
							   int stepIndex,
							   Canvas canvas,
							   int totalSteps,
							   float progress,
							   int color) {
			if (totalSteps == 0) {
				throw new IllegalArgumentException("Step indicator mast have at least one step");
			}

			final float halfHeight = height / 2f;
			final float stepWidth = width / totalSteps;
			final Paint p = new Paint();

			p.setColor(color);
			p.setTypeface(FontTextView.loadTypeface(indicator.getContext(), typeface));
			p.setStyle(Paint.Style.FILL);
			p.setTextSize(halfHeight);
			// The second call wins, so labels are drawn at 30 px whatever the view height.
			p.setTextSize(30);

			float textWidth = p.measureText(title);
			// Centres the title in its step slot: width 500, 5 steps, index 2 and 60 px of text
			// give x = 200 + 20 = 220; stepWidth comes from integer division.
			float textX = stepIndex * stepWidth + (stepWidth - textWidth) / 2;
			float textY = halfHeight + halfHeight / 2 + 15;
			canvas.drawText(title, textX, textY, p);
		}

		public final Path drawCircle(int width, int height, StepIndicator indicator, int index, Canvas canvas, int totalSteps, float progress, int color) {
			if (totalSteps == 0)
				throw new IllegalArgumentException("Step indicator mast have at least one step");

			final float heightHalf = height / 2f;

			final float positionY = heightHalf / 2f;
			final float circlePadding = (float) width / totalSteps / 2f;
			final float lineWidth = width - circlePadding * 2;
			// Circles are spread evenly along the line, from the first slot centre to the last
			// one.
			final float positionX = circlePadding + lineWidth / (totalSteps - 1) * index;
			final float strokeSize = heightHalf * getStrokeRatio(indicator);

			float minCircleSize = heightHalf * getMinCircleRatio(indicator) / 2;
			float maxCircleSize = heightHalf * getMaxCircleRatio(indicator) / 2;

			// calc current size from progress
			float circleSize = maxCircleSize * (1 - Math.abs(progress));
			if (circleSize < minCircleSize) circleSize = minCircleSize;
			if (circleSize > maxCircleSize) circleSize = maxCircleSize;

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The fill is skipped only when a step is nearly a full step ahead of progress; for
			// steps already passed, the fill keeps the minimum size, and for upcoming steps it
			// shrinks toward 0.
			if (progress > -0.99) {
				float fillCircleSize = maxCircleSize * (1 - Math.abs(progress));
				if (fillCircleSize < minCircleSize && progress > 0) {
					fillCircleSize = minCircleSize;
				}
				fillCircleSize = AppUtils.roundFloat(fillCircleSize < 0 ? 0 : fillCircleSize, 0, 2);

				paint.setColor(fillColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(positionX, positionY, fillCircleSize, paint);
			}

			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(AppUtils.roundFloat(strokeSize, 0, 2));
			canvas.drawCircle(positionX, positionY, circleSize, paint);

			// Returns the outline circle, which onDraw subtracts from the line's clip.
			Path out = new Path();
			out.addCircle(positionX, positionY, circleSize, Path.Direction.CW);
			return out;
		}

		public final Path drawStep(int width,
							  int height,
							  StepIndicator indicator,
							  int index,
							  Canvas canvas) {
			final int stepsCount = indicator.getStepsCount();

			float progressPart = 0;
			if (stepsCount > 0) {
				// The signed distance, in steps, that progress has moved past this step, clamped
				// to −1..1; with 5 steps and progress 60, index 2 gives (60 − 50) / 25 = 0.4 and
				// index 3 gives −0.6.
				float stepPart = 100f / (stepsCount - 1f);
				progressPart = (StepIndicator.getProgress(indicator) - index / (stepsCount - 1f) * 100f) / stepPart;
				// A single step gives 0/0 here; that NaN becomes 0.
				if (Float.isNaN(progressPart)) progressPart = 0;
				if (progressPart > 1) progressPart = 1;
				if (progressPart < -1) progressPart = -1;
			}

			// Cut to three decimals, so 0.4567 becomes 0.456.
			progressPart = (int) ((progressPart + 0.00005f) * 1000) / 1000f;
			// The blend ratio is 1 for any step reached (part ≥ 0) and falls to 0 at part −1; the
			// label and the circle use the same blended color.
			float c = ((progressPart + 1) > 1 ? 1 : progressPart + 1);
			int color = AppUtils.blendColors(getProgressWaitColor(indicator), getProgressDoneColor(indicator), c);

			drawLabel(width, height, indicator, index, canvas, stepsCount, progressPart, color);
			return drawCircle(width, height, indicator, index, canvas, stepsCount, progressPart, color);
		}

		public static void setTitle(Step step, String title) {
			step.title = title;
		}

		public static void setTypeface(Step step, FontTextView.FontType typeface) {
			step.typeface = typeface;
		}

		public static void setFillColor(Step step, int fillColor) {
			step.fillColor = fillColor;
		}

		public static Path drawStepAt(Step step, int width, int height, StepIndicator indicator, int index, Canvas canvas) {
			return step.drawStep(width, height, indicator, index, canvas);
		}
	}

	private void updateProgress(ValueAnimator anim) {
		progress = (float) anim.getAnimatedValue();
		invalidate();
	}

	private void animateProgress(final int stepIndex, final int animationDurationMS) {
		int currentStepIndex = stepIndex;
		// The index is clamped into 0..count−1 before it is turned into a percentage.
		if (currentStepIndex < 0) {
			currentStepIndex = 0;
		} else if (currentStepIndex > getStepsCount() - 1) {
			currentStepIndex = getStepsCount() - 1;
		}

		if (progressAnimator != null) {
			// Ending the running animator jumps it to its end value; progress is then reset to the
			// last target, so the new animation starts from that target.
			progressAnimator.end();
			progressAnimator = null;
		}

		progress = previousProgress;

		// With 5 steps, index 3 becomes 100 / 4 × 3 = 75.
		float newProgress = 100f / (getStepsCount() - 1) * currentStepIndex;
		previousProgress = newProgress;

		if (animationDurationMS > 0) {
			progressAnimator = ValueAnimator.ofFloat(progress, newProgress);
			progressAnimator.setDuration(animationDurationMS);
			progressAnimator.addUpdateListener(this::updateProgress);
			progressAnimator.start();
		} else {
			progress = newProgress;
		}
		invalidate();
	}

	public final void setProgress(final int stepIndex, final int animationDurationMS) {
		// post runs the update on the view's UI thread, through its message queue, where the
		// animator and invalidate are used.
		post(() -> animateProgress(stepIndex, animationDurationMS));
	}
}
