/*
 * Draws a centre circle with the target labels on an arc above it, and reports which label a
 * finger is lifted near. onDraw and onTouchEvent both place target i with targetCentre, so the
 * drawn labels and the hit points stay together. setTargetResources replaces the labels and
 * redraws. Only ACTION_UP is checked, and the listener gets the index of the first target in
 * range.
 */
package org.melriria.game.views.glowpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The lock screen's ring of actions: its targets (a string array) stand around a centre handle,
 * and touching one reports it to the listener.
 */
public class GlowPadView extends View {

    /** Told which target was chosen, by its index in the target array. */
    public interface OnTriggerListener {
        void onTrigger(View v, int target);
    }

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until setTargetResources, so nothing but the centre circle is drawn and no touch
     * triggers.
     */
    private String[] targets = new String[0];
    private OnTriggerListener listener;

    public GlowPadView(Context context) {
        this(context, null);
    }

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        // 3 dp, turned into pixels by the screen density.
        ring.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ring.setColor(Color.WHITE);
        label.setColor(Color.WHITE);
        label.setTextAlign(Paint.Align.CENTER);
        label.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        // 200 dp, turned into pixels by the screen density.
        setMinimumHeight((int) (200 * getResources().getDisplayMetrics().density));
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.listener = listener;
    }

    /** Takes the targets from a string array resource. */
    public void setTargetResources(int arrayResId) {
        targets = getResources().getStringArray(arrayResId);
        invalidate();
    }

    public String getTargetLabel(int target) {
        // Gives null for an index outside the array instead of throwing.
        return target >= 0 && target < targets.length ? targets[target] : null;
    }

    private float radius() {
        // A third of the shorter side; e.g. a 600×900 view gives 200.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float[] targetCentre(int i) {
        // Spreads the targets in equal steps between angles π and 2π, leaving both ends free; y
        // grows downwards, so these lie above the centre. E.g. with 3 targets, i = 0, 1, 2 gives
        // 1.25π, 1.5π and 1.75π, the middle one straight above.
        double angle = Math.PI * (1 + (i + 1.0) / (targets.length + 1));
        return new float[]{(float) (getWidth() / 2f + radius() * Math.cos(angle)), (float) (getHeight() / 2f + radius() * Math.sin(angle))};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre circle's radius is a quarter of the arc's radius.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius() / 4, ring);
        for (int i = 0; i < targets.length; i++) {
            float[] c = targetCentre(i);
            // The label is centred on x, and the point is its text baseline.
            canvas.drawText(targets[i], c[0], c[1], label);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            for (int i = 0; i < targets.length; i++) {
                float[] c = targetCentre(i);
                // A hit is a lift within a third of the radius of a target's centre; e.g. a radius
                // of 200 gives about 66.7 pixels.
                if (Math.hypot(event.getX() - c[0], event.getY() - c[1]) < radius() / 3) {
                    listener.onTrigger(this, i);
                    return true;
                }
            }
        }
        // True for every event, so the view keeps receiving the gesture through to ACTION_UP.
        return true;
    }
}
