/*
 * ViewPager whose swiping can be switched off. While swipeEnabled is false, every scroll and touch
 * query below returns false before reaching ViewPager, so drag gestures do not change pages.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {
    
    public boolean swipeEnabled = true;

    public LockableViewPager(Context context) {
        super(context);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Returning false also tells parent views that this pager cannot scroll.
        return swipeEnabled && super.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return swipeEnabled && super.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves the touch stream with child views while swiping is locked.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}
