/*
 * Plots approach-shot misses as white dots with drop shadows on a view rotated 35 degrees about
 * its x axis, and bounces them in three staggered groups. updatePositions cancels any running work
 * and hands the shot array to PositionTask. The task converts each shot's approach_miss offsets
 * into screen points around the view's center, stores them in positions and builds three bounce
 * animators. When the task finishes, the animators start and report through onOffsetChanged into
 * the offsets array, and onDraw lifts each dot by its group's offset. Detaching from the window
 * cancels both the task and the animations.
 */
package org.melriria.game.views;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;

import java.lang.ref.WeakReference;

import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.Enums;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.ObjectCache;
import unnamed.OffsetAnimatorListener;
import unnamed.UnitUtils;

public class ApproachGreenView extends View implements OffsetAnimatorListener.Callback {

    public static final String TAG = AppUtils.getClassName(ApproachGreenView.class);

    /**
     * Shared across instances; init adds the shadow layer that renders under each dot.
     */
    public static final Paint shadowPaint = new Paint() {
        {
            setColor(Color.parseColor("#555555"));
            setStyle(Paint.Style.FILL_AND_STROKE);
            setAntiAlias(true);
        }
    };

    public final Paint dotPaint = new Paint() {
        {
            setColor(Color.WHITE);
            setStyle(Paint.Style.FILL_AND_STROKE);
            setAntiAlias(true);
        }
    };

    /**
     * Used both as the dot radius and as the shadow blur: 1.5 dp converted to pixels.
     */
    public float shadowRadius;

    /**
     * Written in onSizeChanged and read by PositionTask as it converts misses to points; volatile,
     * so a value written on one thread is visible on another.
     */
    public volatile int       centerX;
    public volatile int       centerY;
    public volatile float     scale;
    /**
     * Replaced as a whole by PositionTask; entries stay null for shots without an approach_miss
     * object.
     */
    public volatile float[][] positions;
    public PositionTask       positionTask;
    public AnimatorSet        animatorSet;
    /**
     * Current bounce offset for each of the three groups; dot i uses offsets[i % 3].
     */
    public final float[] offsets = { 0.0f, 0.0f, 0.0f };

    public ApproachGreenView(Context context) {
        super(context);
        init();
    }

    public ApproachGreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApproachGreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public static ValueAnimator createBounceAnimator(int index, OffsetAnimatorListener.Callback callback) {
        ValueAnimator animator = ValueAnimator.ofInt(0, 1);

        animator.setDuration(1000);
        // Groups start 0, 100 and 200 ms apart and each bounces for one second; the listener is
        // given the index along with the callback, and onOffsetChanged writes into that index's
        // slot.
        animator.setStartDelay(index * 100);
        animator.setInterpolator(new BounceInterpolator());
        animator.addUpdateListener(new OffsetAnimatorListener(index, callback));

        return animator;
    }

    public final void init() {
        Resources resources = getResources();

        shadowRadius = UnitUtils.dipToPx(resources, 1.5f);

        setRotationX(35.0f);

        // Shadow
        float dx = UnitUtils.dipToPx(resources, 0.5f);
        float dy = UnitUtils.dipToPx(resources, 0.5f);

        shadowPaint.setShadowLayer(shadowRadius, dx, dy, Color.parseColor("#888888"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(positions == null) {
            return;
        }

        int offsetIndex = 0;

        for(float[] position : positions) {
            if(position != null) {
                // The dot moves up by its group's offset times half the view height: an offset of
                // 0.5 with centerY 100 raises a dot at y 300 to 250.
                float newY = position[1] - (offsets[offsetIndex] * centerY);

                // Draw shadow
                canvas.drawCircle(position[0], newY, shadowRadius, shadowPaint);

                // Draw dot
                canvas.drawCircle(position[0], newY, shadowRadius, dotPaint);
            }

            // Cycles 0, 1, 2 even over null entries, so a dot's group depends only on its index in
            // the array.
            if(++offsetIndex == 3) {
                offsetIndex = 0;
            }
        }
    }

    @Override
    public void onOffsetChanged(float offset, int offsetIndex) {
        offsets[offsetIndex] = offset;

        // postInvalidate rather than invalidate, so the redraw request also works when called off
        // the UI thread.
        postInvalidate();
    }

    @Override
    public void onSizeChanged(final int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;
        // One unit of miss spans one hundredth of the shorter side: a 300 by 200 view gives a
        // scale of 2.
        scale = (float) (w > h ? h : w) / 100f;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the bounce and cancels a pending position task, which holds only a weak reference
        // to this view.
        if(animatorSet != null) {
            animatorSet.cancel();
        }

        if(positionTask != null) {
            positionTask.cancel(true);
        }
    }

    public void updatePositions(JSONArray shots) {
        if(shots == null) {
            return;
        }

        // Running animations and any pending task for an earlier array are cancelled before the
        // new task starts.
        if(animatorSet != null) {
            animatorSet.cancel();
        }

        if(positionTask != null) {
            positionTask.cancel(true);
        }

        positionTask = new PositionTask(this);
        positionTask.execute(new JSONArray[] { shots });
    }

    public static class PositionTask extends BackgroundTask {

        /**
         * A weak reference, so a task that is still running does not keep a discarded view in
         * memory; each step checks it for null.
         */
        public final WeakReference<ApproachGreenView> viewRef;

        public PositionTask(ApproachGreenView view) {
            super(TAG);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public Object doInBackground(Object[] shots) {
            return buildAnimations((JSONArray[]) shots);
        }

        @Override
        public void onPostExecute(Object animatorSet) {
            startAnimations((AnimatorSet) animatorSet);
        }

        public AnimatorSet buildAnimations(JSONArray... shots) {
            // If the view has been collected, no positions or animators are built.
            ApproachGreenView view = viewRef.get();

            if(view == null) {
                return null;
            }

            JSONArray shotsToDraw = shots[0];
            double conversionFactor = 1.0;

            // With the distance unit set to YARD, each miss is multiplied by 1.09361329834, so a
            // miss of 10 becomes about 10.94.
            if(ObjectCache.loadSettings().getDistance_uom() == Enums.GolfUnits.YARD) {
                conversionFactor = 1.09361329834;
            }

            // Sized to the whole array so indices stay aligned with the shots; skipped entries
            // stay null.
            float[][] newPositions = new float[shotsToDraw.length()][];

            for(int index = 0; index < shotsToDraw.length(); index++) {
                JSONObject point = shotsToDraw.optJSONObject(index);
                if(point == null) {
                    continue;
                }

                JSONObject approachMiss = point.optJSONObject("approach_miss");
                if(approachMiss == null) {
                    continue;
                }

                // optDouble yields NaN for a missing key, and that NaN carries through to the
                // point.
                double horizontalMiss = conversionFactor * approachMiss.optDouble("horizontal_miss");
                // The vertical miss is negated because screen y grows downward: with scale 2 and
                // center (150, 100), misses of 5 and 10 land at (160, 80).
                double verticalMiss = conversionFactor * approachMiss.optDouble("vertical_miss") * -1.0;

                float adjustedX = view.centerX + ((float) (horizontalMiss * view.scale));
                float adjustedY = view.centerY + ((float) (verticalMiss * view.scale));

                newPositions[index] = new float[] {
                        adjustedX,
                        adjustedY
                };
            }

            view.positions = newPositions;

            AnimatorSet animatorSet = new AnimatorSet();

            // Each play call adds an independent animator, so all three start together and only
            // their start delays stagger them.
            animatorSet.play(createBounceAnimator(0, view));
            animatorSet.play(createBounceAnimator(1, view));
            animatorSet.play(createBounceAnimator(2, view));

            return animatorSet;
        }

        public void startAnimations(AnimatorSet animatorSet) {
            super.onPostExecute(animatorSet);
            ApproachGreenView view = viewRef.get();
            // A view that is gone by now gets no animations; otherwise the set is stored so that
            // updatePositions and onDetachedFromWindow can cancel it.
            if(view == null) {
                return;
            }
            view.animatorSet = animatorSet;
            animatorSet.start();
        }
    }
}
