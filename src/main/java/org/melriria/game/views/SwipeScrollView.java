package org.melriria.game.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import unnamed.AppUtils;

/**
 * Scroll view that intercepts only vertical drags. Horizontal swipes are left to child views. The
 * direction is fixed once per gesture.
 */
public class SwipeScrollView extends NestedScrollView {

    public static final String TAG = AppUtils.getClassName(SwipeScrollView.class);

    public float downX;
    public float downY;

    public ScrollDirection scrollDirection = ScrollDirection.NONE;

    public SwipeScrollView(Context context) {
        super(context);
    }

    public SwipeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getActionMasked()){
            case MotionEvent.ACTION_DOWN:{
                //Save user's start touch
                //Init the scroll direction object so we can easily compare it later.
                this.scrollDirection = ScrollDirection.NONE;
                // Raw coordinates are relative to the screen, so the view's own scrolling during
                // the gesture does not shift the reference point.
                this.downX = ev.getRawX();
                this.downY = ev.getRawY();
                // The parent still gets the down event so it can track the gesture if it later
                // takes a vertical drag.
                return super.onInterceptTouchEvent(ev);

            }
            case MotionEvent.ACTION_MOVE: {
                // The direction is decided on the first move past the threshold and then kept
                // until the next down event.
                if(this.scrollDirection == ScrollDirection.NONE) {
                    float x = Math.abs(downX - ev.getRawX());
                    float y = Math.abs(downY - ev.getRawY());
                    // Moves under 5 px on both axes decide nothing yet. For example, dx 6 and dy 4
                    // counts as horizontal.
                    if(x < 5 && y < 5) {
                        return false;
                    }
                    //if the user moves x more than y, they are scrolling horizontal
                    if(x > y) {
                        this.scrollDirection = ScrollDirection.HORIZONTAL;
                    } else {
                        this.scrollDirection = ScrollDirection.VERTICAL;
                    }
                    //Now that we know what direction they are going, we can change what
                    //we respond to and what we cancel.
                }
                //Horizontal swipes are left to the children
                if(this.scrollDirection == ScrollDirection.HORIZONTAL){
                    return false;
                }else{
                    // The parent is called so its drag tracking stays current. Only its result is
                    // ignored.
                    super.onInterceptTouchEvent(ev);
                    // Returning true takes the rest of the gesture away from the children.
                    return this.scrollDirection == ScrollDirection.VERTICAL;
                }
            }
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    public enum ScrollDirection{
        NONE, VERTICAL, HORIZONTAL;

        public static ScrollDirection[] all() {
            return new ScrollDirection[] { NONE, VERTICAL, HORIZONTAL };
        }
    }
}
