/*
 * Forwards touches that land outside the dialog's content area to Dialog.onTouchEvent as outside
 * touches, and lets touches inside the content pass through. The content rectangle is rebuilt on
 * each touch from the content bound's offset and the content view's current position.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Passes touches that fall outside the dialog content to the dialog as outside touches.
 */
public class DialogTouchListener implements View.OnTouchListener {
    /** 目标*/
    public final Dialog dialog;
    /** 位置偏移 */
    public final int offsetLeft;
    /** 位置偏移 */
    public final int offsetTop;
    /** 窗口触摸容差 */
    public final int touchSlop;

    public DialogTouchListener(Dialog dialog, Rect contentBound) {
        this.dialog = dialog;
        this.offsetLeft = contentBound.left;
        this.offsetTop = contentBound.top;
        // Scaled window touch slop, used to place the synthetic point far enough outside the
        // window.
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Looked up on every touch, so the rectangle uses the content view's position at that
        // moment.
        View container = view.findViewById(android.R.id.content);
        int left = offsetLeft + container.getLeft();
        int right = left + container.getWidth();
        int top = offsetTop + container.getTop();
        int bottom = top + container.getHeight();

        RectF frame = new RectF(left, top, right, bottom);
        if (frame.contains(motionEvent.getX(), motionEvent.getY())) {
            return false;  // handle by dialog itself
        }

        // mimic OUTSIDE_MOTION
        MotionEvent e = MotionEvent.obtain(motionEvent);
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            e.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        
        // Below Android P every forwarded copy becomes ACTION_DOWN, which also replaces
        // ACTION_OUTSIDE. With a slop of 8, the point moves to (-9, -9).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            e.setAction(MotionEvent.ACTION_DOWN);
            // move the touch point just outside the window
            e.setLocation(-(this.touchSlop + 1), -(this.touchSlop + 1));
        }
        view.performClick();
        // The dialog's result becomes the listener's return value.
        return dialog.onTouchEvent(e);
    }
}
